/*
 * Carries one CPU sample series between calls. setTotalTicks and setCurrentTime each move the old
 * value into its previous slot, and computeUsage(idle) turns the difference into usageDelta and
 * usagePercent. updateSmoothedUsage, updateAvgUsage and accumulateTicks then build on that
 * usageDelta. The expected order per sample is to set ticks and time, call computeUsage, then call
 * the update methods; calling them before computeUsage reuses the previous delta.
 */
package com.telrodor.gamebooster.CPU;

public class CpuStats {
    private long totalTicks = 0;
    private long prevTotalTicks = 0;
    private long prevIdleTicks = 0;
    private long idleTicks = 0;

    private float smoothedUsage = 0;
    private long sampleCount = 0;
    private float avgUsage = 0;
    private long avgSampleCount = 0;

    private long snapshotTicks = 0;
    private long accumulatedTicks = 0;
    private float usageDelta = 0;
    private float usagePercent = 0;
    private float usagePerMinute = 0;

    /**
     * previousTime stays 0 until setCurrentTime has been called twice, and computeUsage and both
     * update methods do nothing while it is 0.
     */
    private long previousTime = 0;
    private long currentTime = 0;
    private long lastUpdate = 0;

    public long getTotalTicks() {
        return totalTicks;
    }

    public void setTotalTicks(long totalTicks) {
        // The old total becomes the baseline that computeUsage subtracts from.
        this.prevTotalTicks = this.totalTicks;
        this.totalTicks = totalTicks;
    }

    public long getPrevTotalTicks() {
        return prevTotalTicks;
    }

    public void setPrevTotalTicks(long prevTotalTicks) {
        this.prevTotalTicks = prevTotalTicks;
    }

    public long getPrevIdleTicks() {
        return prevIdleTicks;
    }

    public void setPrevIdleTicks(long prevIdleTicks) {
        this.prevIdleTicks = prevIdleTicks;
    }

    public long getIdleTicks() {
        return idleTicks;
    }

    public void setIdleTicks(long idleTicks) {
        this.idleTicks = idleTicks;
    }

    public float getSmoothedUsage() {
        return smoothedUsage;
    }

    /**
     * Keeps a running mean: (old * n + new) / (n + 1). For example, 2.0 over 3 samples plus a new
     * 6.0 gives 3.0. Samples with no delta or under one second of elapsed time are skipped.
     */
    public void updateSmoothedUsage() {
        if(previousTime>0) {
            long elapsed = (currentTime - previousTime);
            if (usageDelta > 0 && elapsed >= 1000) {
                // Integer seconds times 60: 2500 elapsed gives 2 * 60 = 120, so a delta of 30
                // yields 0.25.
                float total = ((elapsed / 1000) * 60);
                float percent = (usageDelta / total);
                if (sampleCount <= 0) {
                    sampleCount = 1;
                    smoothedUsage = percent;
                } else {

                    float sum = (smoothedUsage * sampleCount);
                    sampleCount = sampleCount + 1;
                    smoothedUsage = (sum + percent) / sampleCount;
                }
            }
        }
    }

    public void setSmoothedUsage(float val) {
        smoothedUsage = val;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(long sampleCount) {
        this.sampleCount = sampleCount;
    }

    public float getAvgUsage() {
        return avgUsage;
    }

    /**
     * Same running mean as updateSmoothedUsage, kept in separate fields so either one can be reset
     * through its setters alone.
     */
    public void updateAvgUsage() {
        if(previousTime>0) {
            long elapsed = (currentTime - previousTime);
            if (usageDelta > 0 && elapsed >= 1000) {
                float total = ((elapsed / 1000) * 60);
                float percent = (usageDelta / total);
                if (avgSampleCount <= 0) {
                    avgSampleCount = 1;
                    avgUsage = percent;
                } else {

                    float sum = (avgUsage * avgSampleCount);
                    avgSampleCount = avgSampleCount + 1;
                    avgUsage = (sum + percent) / avgSampleCount;
                }
            }
        }
    }

    public void setAvgUsage(float val) {
        avgUsage = val;
    }

    public long getAvgSampleCount() {
        return avgSampleCount;
    }

    public void setAvgSampleCount(long sampleCount) {
        this.avgSampleCount = sampleCount;
    }

    public long getSnapshotTicks() {
        return snapshotTicks;
    }

    /**
     * Starts a new window: later accumulateTicks calls sum the deltas seen since this snapshot.
     */
    public void takeSnapshot() {
        this.snapshotTicks = this.totalTicks;
        // start accumulating again from zero
        this.accumulatedTicks = 0;
    }

    public void setSnapshotTicks(long snapshotTicks) {
        this.snapshotTicks = snapshotTicks;
    }

    public long getAccumulatedTicks() {
        return accumulatedTicks;
    }
    public void accumulateTicks() {
        // The float sum is truncated to a long on each call, so 7 plus a delta of 2.7 stores 9.
        this.accumulatedTicks = (long) (this.accumulatedTicks + this.usageDelta);
    }

    public void setAccumulatedTicks(long accumulatedTicks) {
        this.accumulatedTicks = accumulatedTicks;
    }

    public float getUsagePercent() {
        return usagePercent;
    }

    public void setUsagePercent(float usagePercent) {
        this.usagePercent = usagePercent;
    }

    public float getUsageDelta() {
        return usageDelta;
    }

    public void setUsageDelta(float usageDelta) {
        this.usageDelta = usageDelta;
    }

    /**
     * Always zeroes usagePercent and usageDelta first, and always stores idle as the next
     * baseline, even when no usage is computed. usagePerMinute is written only when the delta is
     * positive, so otherwise it keeps its old value.
     */
    public void computeUsage(long idle) {
        usagePercent = 0f;
        usageDelta = 0f;

        if (previousTime > 0) {
            long elapsed = (currentTime - previousTime);
            if (elapsed > 0) {

                float idleDelta;

                // A first sample (previous total 0) or a total that went down uses the raw totals
                // instead of differences.
                if (prevTotalTicks > 0 && totalTicks >= prevTotalTicks) {

                    usageDelta = totalTicks - prevTotalTicks;
                    idleDelta = idle - prevIdleTicks;
                } else {

                    usageDelta = totalTicks;
                    idleDelta = idle;
                }

                if(usageDelta > 0f) {
                    // Under 60000 elapsed the raw deltas are stored unscaled. From 60000 on they
                    // are divided by whole seconds times 60, so 90500 elapsed gives 90 * 60 = 5400
                    // and a delta of 10800 gives 2.0.
                    if (elapsed < 60000) {

                        usagePercent = usageDelta;
                        usagePerMinute = idleDelta;
                    } else {

                        float total = ((elapsed / 1000) * 60);

                        usagePercent = usageDelta / total;
                        usagePerMinute = idleDelta / total;
                    }
                }
            }
        }

        prevIdleTicks = idle;
    }

    public float getUsagePerMinute() {
        return usagePerMinute;
    }

    public void setUsagePerMinute(float usagePerMinute) {
        this.usagePerMinute = usagePerMinute;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        // This shift is what gives computeUsage its elapsed time, so call it once per sample.
        this.previousTime = this.currentTime;
        this.currentTime = currentTime;
    }

    public long getPreviousTime(){
        return previousTime;
    }

    public void setPreviousTime(long previousTime) {
        this.previousTime = previousTime;
    }
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
