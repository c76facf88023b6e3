/*
 * One parsed row of top output, filled column by column by CpuMonitor: pid, priority, CPU
 * percentage with its % sign stripped, state, thread count, VSS and RSS without their unit suffix,
 * policy, uid and name. Fields keep their defaults (0 or empty string) when a column fails to
 * parse, and only some fields have getters.
 */
package com.telrodor.gamebooster.CPU;

public class ProcessRow {
    private int pid = 0;
    private int priority = 0;
    private int cpuPercentInt = 0;
    private String state = "";
    private int threads = 0;
    private int vss = 0;
    private int rss = 0;
    /**
     * Compared against "fg" by CpuMonitor.isAppForeground; stays empty when no top line matched.
     */
    private String policy = "";
    private String uid = "";
    private String name ="";

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getCpuPercentInt() {
        return cpuPercentInt;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public void setVss(int vss) {
        this.vss = vss;
    }

    public void setRss(int rss) {
        this.rss = rss;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCpuPercentInt(int cpuPercentInt) {
        this.cpuPercentInt = cpuPercentInt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
