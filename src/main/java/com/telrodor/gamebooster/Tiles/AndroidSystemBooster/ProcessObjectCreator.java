/*
 * Backs ParcelableProcessObject.CREATOR. createFromParcel builds each object through the Parcel
 * constructor, which reads fields in writeToParcel's order, and newArray returns an array of the
 * given size with null slots.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import android.os.Parcel;
import android.os.Parcelable;

final class ProcessObjectCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return newProcessObject(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newProcessObjectArray(size);
    }

    public ParcelableProcessObject newProcessObject(Parcel in) {
        return new ParcelableProcessObject(in);
    }

    public ParcelableProcessObject[] newProcessObjectArray(int size) {
        return new ParcelableProcessObject[size];
    }
}
