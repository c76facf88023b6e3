/*
 * Kinds of clean pass the tile can run; only PROCESSLIST exists.
 */
package com.telrodor.gamebooster.Tiles;

public enum CleanType {
    PROCESSLIST,
}
