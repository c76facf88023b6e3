/*
 * Measures elapsed wall-clock milliseconds from start.
 */
package com.telrodor.gamebooster.database;

public class Stopwatch {
    private long startTime = 0L;
    private long stopTime = 0L;
    private boolean running = false;

    public Stopwatch() {
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }

    public void reset() {
        this.startTime = 0L;
        this.stopTime = 0L;
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * While running, this is the time since start; otherwise it is stopTime minus startTime, which
     * is 0 after reset or before any start.
     */
    public long getElapsedMillis() {
        return this.running?System.currentTimeMillis() - this.startTime:this.stopTime - this.startTime;
    }
}
