/*
 * Tracker kinds; BaseActivity.sendEvent sends every event on APP_TRACKER.
 */
package com.telrodor.gamebooster.GUI;

public enum TrackerType {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
}
