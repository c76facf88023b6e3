package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.GUI.ParcelableObject;

import java.util.Comparator;

/**
 * Orders rows by battery percent. Non-ParcelableProcessObject elements throw ClassCastException.
 */
class FirstValueComparator implements Comparator
{

    final ProcessListAdapter adapter;
    final boolean descending;


    FirstValueComparator(ProcessListAdapter listAdapter, boolean descend)
    {
        adapter = listAdapter;
        descending = descend;
    }

    @Override
    public int compare(Object m1, Object m2)
    {
        ParcelableObject first = (ParcelableObject) m1;
        ParcelableObject second = (ParcelableObject) m2;

        return compareFirstValue(first, second);
    }

    public int compareFirstValue(ParcelableObject m1, ParcelableObject m2)
    {
        float p1 = ((ParcelableProcessObject) m1).getBatteryPercent();
        float p2 = ((ParcelableProcessObject) m2).getBatteryPercent();

        // Direction is decided by compareFloats from the stored flag.
        return adapter.compareFloats(p1,p2, descending);
     }
};
