/*
 * Adapts process objects into card rows with three value columns: battery percent, CPU percent and
 * memory bytes. Each sortBy method sorts the given list with the matching comparator and hands it
 * to replaceItems. highlightExtremes marks the largest value in each column. onDataChanged gives
 * every row its colors and column labels before notifying the view.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.telrodor.gamebooster.GUI.CardAdapter;
import com.telrodor.gamebooster.GUI.ListLayout;
import com.telrodor.gamebooster.GUI.ParcelableObject;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.database.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessListAdapter extends CardAdapter {

    public ProcessListAdapter (Activity a, List items)
    {
        // The header and description views are matched to columns in the order HeaderIdList and
        // DescriptionIdList add them.
        super(a, new ListLayout(R.layout.listitem_mainlist, R.id.relLayout_listitem, R.id.imageView_listitem_image,
                R.id.textView_listitem_name, new HeaderIdList(), new DescriptionIdList(), -1,-1,-1,-1),
                items, null);

        //Custom spacing
        Context c = TelrodorApp.getContext();
        Resources res = c.getResources();
        // Column widths come from dimension resources, read through the application context rather
        // than the activity.
        this.setColumnWidths(res.getDimensionPixelOffset(R.dimen.listitem_min_width1_2),
                res.getDimensionPixelOffset(R.dimen.listitem_min_width2_2),
                res.getDimensionPixelOffset(R.dimen.listitem_min_width3_2));
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        return (super.getView(position, view, parent));
    }

    /**
     * Sorts the caller's list in place and then hands that same list to the adapter. The flag is
     * passed on to the comparator as its ascending argument.
     */
    public void sortByFirstValue(boolean sortAscending, ArrayList list)
    {
        Collections.sort(list, new FirstValueComparator(this, sortAscending));
        replaceItems(list);
    }

    /**
     * Sorts by CPU percent through SecondValueComparator and then hands the caller's sorted list
     * to the adapter.
     */
    public void sortBySecondValue(boolean sortAscending, ArrayList list)
    {
        Collections.sort(list, new SecondValueComparator(this, sortAscending));
        replaceItems(list);
    }

    /**
     * Sorts by memory bytes through ThirdValueComparator and then hands the caller's sorted list
     * to the adapter.
     */
    public void sortByThirdValue(boolean sortAscending, ArrayList list)
    {
        Collections.sort(list, new ThirdValueComparator(this, sortAscending));
        replaceItems(list);
    }

    /**
     * Works on a copy of the list. Every row is first reset to FONTDARK, and the row holding the
     * maximum in each column then gets FONTWARNING. The strict less-than keeps the earliest row on
     * ties: with battery values 3, 5 and 5, the second row is marked. An empty list marks nothing.
     */
    public void highlightExtremes(ArrayList list)
    {
        ParcelableProcessObject maxBattery = null;
        ParcelableProcessObject maxCPU = null;
        ParcelableProcessObject maxMemory = null;

        ArrayList temp = new ArrayList();
        temp.addAll(list);
        for (Object item : temp)
        {
            ParcelableProcessObject next = (ParcelableProcessObject)item;
            if (maxBattery == null || maxBattery.getBatteryPercent() < next.getBatteryPercent())
            {
                maxBattery = next;
            }
            next.setBatteryIcon(activity.getResources().getColor(R.color.FONTDARK));

            if (maxCPU == null || maxCPU.getCpuPercent() < next.getCpuPercent())
            {
                maxCPU = next;
            }
            next.setCpuIcon(activity.getResources().getColor(R.color.FONTDARK));

            if (maxMemory == null || maxMemory.getMemoryBytes() < next.getMemoryBytes())
            {
                maxMemory = next;
            }
            next.setMemoryIcon(activity.getResources().getColor(R.color.FONTDARK));
        }

        if (maxBattery != null)
            maxBattery .setBatteryIcon(activity.getResources().getColor(R.color.FONTWARNING));
        if (maxCPU != null)
            maxCPU .setCpuIcon(activity.getResources().getColor(R.color.FONTWARNING));
        if (maxMemory != null)
            maxMemory .setMemoryIcon(activity.getResources().getColor(R.color.FONTWARNING));
        // The adapter receives the copy, not the caller's list.
        replaceItems(temp);
        temp.clear();
    }

    @Override
    public Drawable loadIcon(String key)
    {
        // The key is passed through unchanged to PackageUtils.loadAppIcon together with the
        // activity.
        return PackageUtils.loadAppIcon(activity,key);
    }

    @Override
    protected void onDataChanged()
    {
        // Iterates over a snapshot and skips null entries. Each row gets transparent as its
        // unselected color, ITEMSELECTED as its selected color, and the header strings as detail
        // labels: header1 for battery, header2 for CPU and header3 for memory.
        if (items != null) {
            int parentColor = activity.getResources().getColor(R.color.TRANSPARENT);
            int selectedColor = activity.getResources().getColor(R.color.ITEMSELECTED);
            String batteryLabel = activity.getResources().getString(R.string.textView_processlist_header1);
            String memoryLabel = activity.getResources().getString(R.string.textView_processlist_header3);
            String cpuLabel = activity.getResources().getString(R.string.textView_processlist_header2);

            ArrayList temp = new ArrayList();
            temp.addAll(items);
            for (Object item : temp)
            {
                ParcelableObject value = (ParcelableObject)item;
                if (value != null)
                {
                    value.setUnselectedColor(parentColor);
                    value.setSelectedColor(selectedColor);
                    ((ParcelableProcessObject)value).setBatteryDetail(batteryLabel);
                    ((ParcelableProcessObject)value).setMemoryDetail(memoryLabel);
                    ((ParcelableProcessObject)value).setCpuDetail(cpuLabel);
                }
            }
            temp.clear();
            notifyDataSetChanged();
        }
    }

}
