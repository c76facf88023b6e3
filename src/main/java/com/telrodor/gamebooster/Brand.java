package com.telrodor.gamebooster;

/**
 * Holds a single constant, telrodor.
 */
public enum Brand {
    telrodor;
}
