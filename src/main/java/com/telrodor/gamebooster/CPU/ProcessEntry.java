/*
 * Plain holder pairing a process id and name with its own CpuStats record, a CPU percentage and a
 * last-time value. Fields start at 0, an empty name and null stats, and nothing here computes or
 * validates them.
 */
package com.telrodor.gamebooster.CPU;

public class ProcessEntry {
    private int pid = 0;
    private String name = "";
    private CpuStats stats = null;
    private float cpuPercent = 0;
    private long lastTime = 0;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CpuStats getStats() {
        return stats;
    }

    public void setStats(CpuStats stats) {
        this.stats = stats;
    }

    public float getCpuPercent() {
        return cpuPercent;
    }

    public void setCpuPercent(float cpuPercent) {
        this.cpuPercent = cpuPercent;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
