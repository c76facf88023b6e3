/*
 * Boost modes; only BOOST raises a ProcessRecord's boost count.
 */
package com.telrodor.gamebooster;

public enum BoostMode {
    UNKNOWN, BOOST
}
