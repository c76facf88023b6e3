/*
 * Parcelable creator for ParcelableObject: the raw Creator methods delegate to typed helpers, and
 * reading the parcel is left to ParcelableObject's Parcel constructor.
 */
package com.telrodor.gamebooster.GUI;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableObjectCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(final Parcel source) {
        return createObject(source);
    }

    @Override
    public Object[] newArray(final int size) {
        return createObjectArray(size);
    }

    public ParcelableObject createObject(final Parcel source) {
        return new ParcelableObject(source);
    }

    public ParcelableObject[] createObjectArray(final int size) {
        // Returns an array of size null slots for the caller to fill.
        return new ParcelableObject[size];
    }
}
