package com.telrodor.gamebooster.GUI;

/**
 * Plain data holder for one labelled value of a ParcelableObject. All fields are public and are
 * written directly.
 */
public class ObjectInfo {
    final ParcelableObject owner;

    public String label = "";

    public String value = "";

    public int count = 0;

    public float progress = -1.0f;

    public boolean enabled = true;

    public ObjectInfo(final ParcelableObject owner, final String label, final String value) {
        this.owner = owner;

        this.label = label;
        this.value = value;
    }

    /**
     * Same as the three-argument constructor, but also sets count. Otherwise count stays 0.
     */
    public ObjectInfo(final ParcelableObject owner, final String label, final String value, final int count) {
        this.owner = owner;

        this.label = label;
        this.value = value;
        this.count = count;
    }
}
