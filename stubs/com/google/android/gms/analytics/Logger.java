/*
 * Stand-in for Google Analytics' Logger: holds the log level the app sets.
 */
package com.google.android.gms.analytics;

public class Logger {
    int logLevel;

    public void setLogLevel(int level) {
        // Only stored, and nothing here reads it, unlike Google Analytics' logger, which filters
        // output by this level.
        logLevel = level;
    }
}
