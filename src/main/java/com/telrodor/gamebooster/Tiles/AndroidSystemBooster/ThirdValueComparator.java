package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.GUI.ParcelableObject;

import java.util.Comparator;

/**
 * Orders rows by memory bytes. Non-ParcelableProcessObject elements throw ClassCastException.
 */
class ThirdValueComparator implements Comparator
{

    final ProcessListAdapter adapter;
    final boolean descending;


    ThirdValueComparator(ProcessListAdapter listAdapter, boolean descend)
    {
        adapter = listAdapter;
        descending = descend;
    }

    @Override
    public int compare(Object m1, Object m2)
    {
        ParcelableObject first = (ParcelableObject) m1;
        ParcelableObject second = (ParcelableObject) m2;

        return compareThirdValue(first, second);
    }

    public int compareThirdValue(ParcelableObject m1, ParcelableObject m2)
    {
        // Byte counts are compared as floats, so very large values lose precision.
        float p1 = ((ParcelableProcessObject) m1).getMemoryBytes();
        float p2 = ((ParcelableProcessObject) m2).getMemoryBytes();

        return adapter.compareFloats(p1, p2, descending);
     }
};
