package com.telrodor.gamebooster.GUI;

import java.util.Comparator;

/**
 * Orders ParcelableObject items by description through the adapter's string comparison, passing
 * the ascending flag through unchanged.
 */
class ItemComparator implements Comparator
{
	final ObjectListAdapter sorter;
	final boolean ascending;
	
	ItemComparator(final ObjectListAdapter sorter, final boolean ascending)
	{
		this.sorter = sorter;
		this.ascending = ascending;
	}

	public int compare(final Object lhs, final Object rhs)
	{
		// Elements of any other type throw ClassCastException here.
		return compareItems((ParcelableObject)lhs, (ParcelableObject)rhs);
	}
	
	public int compareItems(final ParcelableObject lhs, final ParcelableObject rhs)
	{
		return sorter.compareStrings(lhs.getDescription(), rhs.getDescription(), ascending);
	}
}
