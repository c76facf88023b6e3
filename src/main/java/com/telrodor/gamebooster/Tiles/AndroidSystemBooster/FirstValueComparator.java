/*
 * Orders process rows by battery percent for ProcessListAdapter.sortByFirstValue. The adapter's
 * compareFloats decides the result, using the ascending flag fixed at construction.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import com.telrodor.gamebooster.GUI.ParcelableObject;

import java.util.Comparator;

class FirstValueComparator implements Comparator
{

    final ProcessListAdapter adapter;
    final boolean ascending;


    FirstValueComparator(ProcessListAdapter listAdapter, boolean ascend)
    {
        adapter = listAdapter;
        ascending = ascend;
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        ParcelableObject first = (ParcelableObject) lhs;
        ParcelableObject second = (ParcelableObject) rhs;

        return compareFirstValue(first, second);
    }

    public int compareFirstValue(ParcelableObject first, ParcelableObject second)
    {
        // Both casts assume every sorted element is a ParcelableProcessObject; any other
        // ParcelableObject makes the sort throw ClassCastException.
        float firstBattery = ((ParcelableProcessObject) first).getBatteryPercent();
        float secondBattery = ((ParcelableProcessObject) second).getBatteryPercent();

        return adapter.compareFloats(firstBattery, secondBattery, ascending);
     }
};
