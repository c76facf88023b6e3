/*
 * Two public fields that callers set and read directly, with no checks.
 */
package com.telrodor.gamebooster.database;

/**
 * MemTotal and MemFree of /proc/meminfo in bytes, as read by MemInfoReader; 0 when not read.
 */
public class MemorySnapshot {
    public long totalMemory = 0L;
    public long freeMemory = 0L;
}
