package com.telrodor.gamebooster.GUI;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Data holder for a list entry with its child items.
 *
 */
public class ParcelableObject implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelableObjectCreator();
    /**
     * The big name of the object shown in list.
     */
    protected String name = "";
    /**
     * Longer description text.
     */
    protected String description = "";
    /**
     * Big icon for list.
     */
    protected Drawable icon = null;
    /**
     * Quick summary string.
     */
    protected String summary = "";
    /**
     * Is the object enabled.
     */
    protected boolean enabled = false;
    /**
     * Row background colour while the object is enabled (selected).
     */
    protected int selectedColor = 0;
    /**
     * Row background colour while the object is not enabled.
     */
    protected int unselectedColor = 0;
    /**
     * Holder for the item ObjectInfo contents.
     */
    protected HashMap items = null;

    /**
     * Default constructor.
     */
    public ParcelableObject() {
    }

    /**
     * Constructor for a parcel; reads no data from it.
     *
     * @param in Parcel.
     */
    public ParcelableObject(Parcel in) {
    }

    /**
     * Description and summary stay empty. The map is kept as passed, not copied, so later changes
     * by the caller show here.
     */
    public ParcelableObject(String valueText, Drawable valueIcon, HashMap objects, boolean objectEnabled, int objectSelectedColor, int objectUnselectedColor) {
        name = valueText;
        icon = valueIcon;
        enabled = objectEnabled;
        selectedColor = objectSelectedColor;
        unselectedColor = objectUnselectedColor;
        items = objects;
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return A bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Getter for the object description text.
     *
     * @return Currently set description or empty string if not set.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Setter for the object description string.
     *
     * @param text New description for the object.
     */
    protected void setDescription(String text) {
        description = text;
    }

    /**
     * Returns the current icon or null.
     *
     * @return The previously set icon or null.
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Gets the summary text.
     *
     * @return Currently set summary or empty string if not set.
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Setter for the summary text for short notice.
     *
     * @param text New summary.
     */
    protected void setSummary(String text) {
        summary = text;
    }

    /**
     * Is the object currently enabled.
     *
     * @return Currently enabled state.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setter for the enabled state.
     *
     * @param state New enabled state.
     */
    public void setEnabled(boolean state) {
        enabled = state;
    }

    /**
     * Getter for the row background colour of the enabled object.
     *
     * @return Currently set colour, could be 0.
     */
    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Setter for the row background colour of the enabled object.
     *
     * @param value New colour.
     */
    public void setSelectedColor(int value) {
        selectedColor = value;
    }

    /**
     * Getter for the row background colour of the object that is not enabled.
     *
     * @return Currently set colour.
     */
    public int getUnselectedColor() {
        return unselectedColor;
    }

    /**
     * Setter for the row background colour of the object that is not enabled.
     *
     * @param value New colour.
     */
    public void setUnselectedColor(int value) {
        unselectedColor = value;
    }

    /**
     * Returns the sorted keys for easy Set traversing.
     *
     * @return Sorted keys in ascending order.
     */
    public List getSortedKeys() {
        // Needs a non-null items map, unlike the per-key getters, and all keys must be mutually
        // comparable for the sort. Each call returns a new list.
        List keysList = new ArrayList(items.keySet());
        Collections.sort(keysList);
        return keysList;
    }

    /**
     * Gets the title text of certain inner child.
     *
     * @param key Key of the child.
     * @return Title text or empty string if itemless.
     */
    public String getTitle(int key) {
        // The int key is boxed to Integer, so lookups only match Integer keys. A missing key and a
        // key mapped to null both give the fallback.
        if (items != null && items.containsKey(key)) {
            ObjectInfo info = (ObjectInfo) items.get(key);

            if (info != null)
                return info.label;
        }

        return "";
    }

    /**
     * Gets the subtitle text of certain inner child.
     *
     * @param key Key of the child.
     * @return Subtitle text or empty string if itemless.
     */
    public String getSubtitle(int key) {
        if (items != null && items.containsKey(key)) {
            ObjectInfo info = (ObjectInfo) items.get(key);

            if (info != null)
                return info.value;
        }

        return "";
    }

    /**
     * Gets the color value of certain inner child.
     *
     * @param key Key of the child.
     * @return Color integer value or Color.BLACK, if itemless.
     */
    public int getColor(int key) {
        if (items != null && items.containsKey(key)) {
            ObjectInfo info = (ObjectInfo) items.get(key);

            if (info != null)
                return info.color;
        }

        return Color.BLACK;
    }

    /**
     * Gets the text size value of certain inner child.
     *
     * @param key Key of the child.
     * @return Text size float value or -1 px value, if itemless.
     */
    public float getSize(int key) {
        if (items != null && items.containsKey(key)) {
            ObjectInfo info = (ObjectInfo) items.get(key);

            if (info != null)
                return info.textSize;
        }

        return -1;
    }

    /**
     * Gets the visibility boolean value of certain inner child.
     *
     * @param key Key of the child.
     * @return Visibility value value or true, if itemless.
     */
    public boolean isVisible(int key) {
        if (items != null && items.containsKey(key)) {
            ObjectInfo info = (ObjectInfo) items.get(key);

            if (info != null)
                return info.visible;
        }

        return true;
    }

    /**
     * Sets the subtitle of a certain child. Creates a new one if the key maps to no child.
     *
     * @param key   Key of the child.
     * @param value New subtitle String.
     */
    protected void setSubtitle(int key, String value) {
        // Does nothing when items is null or the key is absent; only a key mapped to null gets a
        // new child, with an empty title.
        if (items != null && items.containsKey(key)) {
            ObjectInfo info = (ObjectInfo) items.get(key);

            if (info == null) {
                info = new ObjectInfo(this, "", value);
                items.put(key, info);
            } else
                info.value = value;
        }
    }

    /**
     * Sets the title of a certain child and keeps its subtitle. Creates a new one if the key maps to no child.
     *
     * @param key   Key of the child.
     * @param value New title String.
     */
    protected void setTitle(int key, String value) {
        setTitleAndSubtitle(key, value, getSubtitle(key));
    }

    /**
     * Sets the title and subtitle of a certain child. Creates a new one if the key maps to no child.
     *
     * @param key      Key of the child.
     * @param title    New title String.
     * @param subtitle New subtitle String.
     */
    protected void setTitleAndSubtitle(int key, String title, String subtitle) {
        // Same rule here: an absent key adds nothing, and a key mapped to null gets a new child
        // with both texts.
        if (items != null && items.containsKey(key)) {
            ObjectInfo info = (ObjectInfo) items.get(key);

            if (info == null) {
                info = new ObjectInfo(this, title, subtitle);
                items.put(key, info);
            } else {
                info.label = title;
                info.value = subtitle;
            }
        }
    }

    /**
     * Sets the color value of a certain child. Creates a new one if the key maps to no child.
     *
     * @param key   Key of the child.
     * @param value New color value for the child.
     */
    protected void setColor(int key, int value) {
        if (items != null && items.containsKey(key)) {
            ObjectInfo info = (ObjectInfo) items.get(key);

            if (info == null) {
                // A new child starts with empty title and subtitle.
                info = new ObjectInfo(this, "", "", value);
                items.put(key, info);
            } else
                info.color = value;
        }
    }

    protected void readFromParcel(Parcel in) {

    }
}
