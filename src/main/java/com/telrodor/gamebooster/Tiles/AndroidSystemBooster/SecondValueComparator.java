/*
 * Orders process rows by CPU percent for ProcessListAdapter.sortBySecondValue. The adapter's
 * compareFloats decides the result, using the ascending flag fixed at construction.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.GUI.ParcelableObject;

import java.util.Comparator;

class SecondValueComparator implements Comparator
{

    final ProcessListAdapter adapter;
    final boolean ascending;


    SecondValueComparator(ProcessListAdapter listAdapter, boolean ascend)
    {
        adapter = listAdapter;
        ascending = ascend;
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        ParcelableObject first = (ParcelableObject) lhs;
        ParcelableObject second = (ParcelableObject) rhs;

        return compareSecondValue(first, second);
    }

    public int compareSecondValue(ParcelableObject first, ParcelableObject second)
    {
        // Both casts assume ParcelableProcessObject elements; any other type makes the sort throw
        // ClassCastException.
        float firstCpu = ((ParcelableProcessObject) first).getCpuPercent();
        float secondCpu = ((ParcelableProcessObject) second).getCpuPercent();

        return adapter.compareFloats(firstCpu, secondCpu, ascending);
     }
};
