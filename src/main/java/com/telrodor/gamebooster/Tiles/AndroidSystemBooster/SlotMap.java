/*
 * Pre-fills keys 0, 1 and 2 with null, the three slots that ParcelableProcessObject fills.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import java.util.HashMap;

class SlotMap extends HashMap {
    SlotMap() {
        put(0, null);
        put(1, null);
        put(2, null);
    }
}
