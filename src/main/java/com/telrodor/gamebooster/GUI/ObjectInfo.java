/*
 * Mutable holder for one labelled value of a ParcelableObject, with display fields that callers
 * may change directly after construction.
 */
package com.telrodor.gamebooster.GUI;

public class ObjectInfo {
    final ParcelableObject owner;

    public String label = "";

    public String value = "";

    public int color = 0;

    public float textSize = -1.0f;

    public boolean visible = true;

    /**
     * The arguments replace the empty-string defaults, so a null label or value stays null; color
     * stays 0, textSize stays -1.0f and visible stays true.
     */
    public ObjectInfo(final ParcelableObject owner, final String label, final String value) {
        this.owner = owner;

        this.label = label;
        this.value = value;
    }

    /**
     * Same as the three-argument constructor, but also sets color. Otherwise color stays 0.
     */
    public ObjectInfo(final ParcelableObject owner, final String label, final String value, final int color) {
        this.owner = owner;

        this.label = label;
        this.value = value;
        this.color = color;
    }
}
