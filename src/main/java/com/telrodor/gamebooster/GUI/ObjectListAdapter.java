package com.telrodor.gamebooster.GUI;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * ArrayAdapter for ParcelableObject rows with configurable column widths.
 */
public class ObjectListAdapter extends ArrayAdapter implements IconProvider {
	/**
	 * While locked, CardAdapter builds and binds no rows and ignores selection.
	 */
	protected boolean locked = false;
	/**
	 * Widths for the three text columns. A negative value leaves a column as inflated.
	 */
	protected int[] columnWidths = new int[3];
	protected final Activity activity;
	protected List items;

	@Override
	public void add(Object itemObject) {
		addItem((ParcelableObject) itemObject);
	}
	
	/**
	 * items is the same list the ArrayAdapter displays, so replaceItems and clearItems change the
	 * shown content in place.
	 */
	public ObjectListAdapter(Activity context, int resource, List items) {
		super(context, resource, items);
		
		this.activity = context;
		this.items = items;
		
		// Called from the constructor, so a subclass override runs before the subclass's own
		// fields are set.
		this.onDataChanged();
	}
	
	public void addItem(ParcelableObject item) {
		super.add(item);		
	}
	
	@Override
	public void addAll(Collection items) {
		super.addAll(items);
	}
	
	/**
	 * Clear the list
	 */
	public void clearItems() {
		this.clear();		
	}
	
	/**
	 * Marks the detail with the given position as selected
	 * 
	 * @param position the position of the detail
	 * @param check true, if it should be marked as selected
	 */
	public void setItemChecked(int position, boolean check) {
		// Positions outside the list are ignored.
		if (position >= 0 && getCount() > position) {
			ParcelableObject row = (ParcelableObject) this.items.get(position);
			row.setEnabled(check);
		}
	}
	
	/**
	 * Sorts the given rows and shows them as the adapter's content
	 * 
	 * @param ascending true for ascending order
	 * @param rows the rows to sort
	 */
	public void sortItems(boolean ascending, ArrayList rows) {
		// The passed list is sorted in place before its rows are copied into the adapter.
		Collections.sort(rows, new ItemComparator(this, ascending));
		replaceItems(rows);
	}
	
	public void replaceItems(List rows) {
		// The adapter list is cleared before rows are added, so rows must not be that same list.
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
		}
		if (this.items == null) {
			this.items = new ArrayList(rows);
		} else {
			this.items.addAll(rows);
		}
		
		super.notifyDataSetChanged();
		this.onDataChanged();
	}

	public void setColumnWidths(int firstWidth, int secondWidth, int thirdWidth) {
		columnWidths[0] = firstWidth;
		columnWidths[1] = secondWidth;
		columnWidths[2] = thirdWidth;
	}

	@Override
	public Drawable loadIcon(String iconName) {

		return null;
	}

	public Drawable getDefaultIcon(String iconName) {
		
		return null;
	}
	
	protected void onDataChanged() {
		// hook for subclasses
	}

	/**
	 * Returns only -1, 0 or 1, and descending negates the result. For example, (2.5, 1.0, false)
	 * gives -1. A NaN difference counts as less.
	 */
	public int compareFloats(float first, float second, boolean ascending) {
		int result = 0;
		float diff = first - second;
		if (diff != 0) {
			if (diff > 0f) {
				result = 1;
			} else {
				result = -1;
			}
			if (!ascending) {
				result = -result;
			}
		}	
		
		return result;
	}

	/**
	 * Case-insensitive, and both strings must be non-null.
	 */
	protected int compareStrings(String first, String second, boolean ascending) {
		int result;
		
		if (ascending) {
			result = first.compareToIgnoreCase(second);
		} else {
			result = -first.compareToIgnoreCase(second);
		}	
		
		return result;
	}

	
}
