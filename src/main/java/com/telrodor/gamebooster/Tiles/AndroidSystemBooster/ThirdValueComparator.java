/*
 * Orders process rows by memory bytes for ProcessListAdapter.sortByThirdValue. The adapter's
 * compareFloats decides the result, using the ascending flag fixed at construction.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.GUI.ParcelableObject;

import java.util.Comparator;

class ThirdValueComparator implements Comparator
{

    final ProcessListAdapter adapter;
    final boolean ascending;


    ThirdValueComparator(ProcessListAdapter listAdapter, boolean ascend)
    {
        adapter = listAdapter;
        ascending = ascend;
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        ParcelableObject first = (ParcelableObject) lhs;
        ParcelableObject second = (ParcelableObject) rhs;

        return compareThirdValue(first, second);
    }

    public int compareThirdValue(ParcelableObject first, ParcelableObject second)
    {
        // Memory sizes are compared as floats. Both casts assume ParcelableProcessObject elements,
        // and any other type makes the sort throw ClassCastException.
        float firstMemory = ((ParcelableProcessObject) first).getMemoryBytes();
        float secondMemory = ((ParcelableProcessObject) second).getMemoryBytes();

        return adapter.compareFloats(firstMemory, secondMemory, ascending);
     }
};
