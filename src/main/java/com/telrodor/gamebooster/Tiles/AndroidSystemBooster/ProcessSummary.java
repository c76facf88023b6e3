/*
 * A plain holder of a label, a count and a priority. Both constructors start priority at 0, the
 * no-argument one leaves the label empty and the count at 0, and no setter checks its value.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

public class ProcessSummary {
    private int count;
    private String label;
    private int priority;

    public ProcessSummary() {
        this.priority = 0;
        this.label = "";
        this.count = 0;
    }

    public ProcessSummary(String label, int count) {
        this.priority = 0;
        this.label = "";
        this.count = 0;
        this.label = label;
        this.count = count;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
