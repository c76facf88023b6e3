package com.telrodor.gamebooster.GUI;

import java.util.Comparator;

/**
 * Orders ParcelableObject items by description through the adapter's string comparison, passing
 * the reversed flag through unchanged.
 */
class ItemComparator implements Comparator
{
	final ObjectListAdapter sorter;
	final boolean reversed;
	
	ItemComparator(final ObjectListAdapter sorter, final boolean reversed)
	{
		super();
		
		this.sorter = sorter;
		this.reversed = reversed;
	}

	public int compare(final Object lhs, final Object rhs)
	{
		// Elements of any other type throw ClassCastException here.
		return compareItems((ParcelableObject)lhs, (ParcelableObject)rhs);
	}
	
	public int compareItems(final ParcelableObject item1, final ParcelableObject item2)
	{
		return sorter.compareStrings(item1.getDescription(), item2.getDescription(), reversed);
	}
}
