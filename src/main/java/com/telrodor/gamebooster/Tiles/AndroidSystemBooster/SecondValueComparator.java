package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.GUI.ParcelableObject;

import java.util.Comparator;

/**
 * Orders rows by CPU percent. Non-ParcelableProcessObject elements throw ClassCastException.
 */
class SecondValueComparator implements Comparator
{

    final ProcessListAdapter adapter;
    final boolean descending;


    SecondValueComparator(ProcessListAdapter listAdapter, boolean descend)
    {
        adapter = listAdapter;
        descending = descend;
    }

    @Override
    public int compare(Object m1, Object m2)
    {
        ParcelableObject first = (ParcelableObject) m1;
        ParcelableObject second = (ParcelableObject) m2;

        return compareSecondValue(first, second);
    }

    public int compareSecondValue(ParcelableObject m1, ParcelableObject m2)
    {
        float p1 = ((ParcelableProcessObject) m1).getCpuPercent();
        float p2 = ((ParcelableProcessObject) m2).getCpuPercent();

        return adapter.compareFloats(p1, p2, descending);
     }
};
