/*
 * Stand-in for Fabric (not served by the registries reached here): with() keeps the kits it is
 * given for the app's context and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    final Context context;
    final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            // The kits are only kept here, while the real Fabric also initializes each one.
            singleton = new Fabric(context, kits);
        }
        return singleton;
    }
}
