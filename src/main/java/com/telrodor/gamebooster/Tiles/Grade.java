/*
 * Four grades in declaration order: NONE, BAD, NORMAL, GOOD.
 */
package com.telrodor.gamebooster.Tiles;

public enum Grade {
    NONE,
    BAD,
    NORMAL,
    GOOD,
}
