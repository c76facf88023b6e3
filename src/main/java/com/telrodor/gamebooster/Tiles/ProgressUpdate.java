/*
 * Payload for ProgressUpdate events during a clean pass, carrying the tile, type, label and a
 * percent that cleanProcesses keeps between 6 and 75.
 */
package com.telrodor.gamebooster.Tiles;

public class ProgressUpdate {

    final CleanerTile owner;

    private CleanType type = null;
    private String label = "";
    private int progress = 0;


    public ProgressUpdate(CleanerTile owner, CleanType type, String label, int percent) {
        this.owner = owner;
        this.type = type;
        this.label = label;
        this.progress = percent;
    }


    public CleanType getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

}
