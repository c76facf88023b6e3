/*
 * Holds the outcome of one clean pass: its type, a label, and counts of cleaned and failed items
 * that cleanProcesses writes in once the pass ends.
 */
package com.telrodor.gamebooster.Tiles;

public class CleanRequest  {

    final CleanerTile owner;

    private CleanType type = null;
    private String label = "";
    private int cleaned = 0;
    private int failed = 0;
    private String description = "";


    public CleanRequest(CleanerTile owner, CleanType type, String label, int total, int failed) {
        this.owner = owner;
        this.type = type;
        this.label = label;
        // The total argument seeds the cleaned count; CleanTask passes zero and cleanProcesses
        // later overwrites it.
        this.cleaned = total;
        this.failed = failed;
    }

    public CleanType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getCleaned() {
        return cleaned;
    }

    public void setCleaned( int count ) {
        cleaned = count;
    }

    public void setFailed( int failed ) {
        this.failed = failed;
    }

}
