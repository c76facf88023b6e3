/*
 * Builds card rows from a ListLayout config and fills them from ParcelableObject items. getView
 * passes the recycled view in a one-element array, so getHolder can inflate a new row and hand it
 * back. getHolder looks up the configured views once and caches them in a ListItemHolder stored as
 * the row's tag. bindHolder writes each item's texts, colors, visibility and background. Rows
 * without an icon start an asynchronous load through the holder, with this adapter acting as
 * IconProvider. While the inherited locked flag is set, no row is built, bound or recolored.
 */
package com.telrodor.gamebooster.GUI;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.R;

import java.util.List;

public class CardAdapter extends ObjectListAdapter {
	private View.OnClickListener clickListener = null;
	/**
	 * Supplies the layout resource and view ids; an id below zero means the row has no such view.
	 */
	private final ListLayout config;
	
	
	
	
	/**
	 * The listener is attached to each row's action icon and, when there is one, to its main icon.
	 */
	public CardAdapter(Activity context,ListLayout config, List items, View.OnClickListener listener) {
		super(context, config.layoutResId, items);
		this.config = config;
		this.clickListener = listener;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemHolder holder = null;		
		// The one-element array lets getHolder replace a null convertView with the row it
		// inflates.
		View[] rowView = new View[]{convertView};
		
		holder = getHolder(rowView);		
				
		// Binding is skipped when locked (holder is null) or when position is out of range.
		if (holder != null && position >= 0 && getCount() > position) {
			// fill the row's views
			bindHolder(holder, position);
		}
	
		return rowView[0];
	}


	/**
	 * Selection sets the item's enabled flag and recolors the row. getSelectedColor gives the
	 * selected color and getUnselectedColor the unselected one.
	 */
	public void setItemSelected(int position, View v, boolean selected) {
		if (!locked) {
			// Stores the flag on the item, so bindHolder paints the same color when the row is
			// rebound.
			super.setItemChecked(position, selected);
			
			if (position >= 0 && getCount() > position) {
				ListItemHolder holder = null;
				ParcelableObject item = (ParcelableObject) this.getItem(position);
				if (item != null) {
					// v is expected to carry a ListItemHolder tag, so getHolder reads the tag
					// instead of inflating.
					holder = getHolder(new View[]{v});
					
					if (holder != null && holder.layout != null) {
						if (selected) {
							holder.layout.setBackgroundColor(item.getSelectedColor());
						} else {
							holder.layout.setBackgroundColor(item.getUnselectedColor());
							
						}
					}	
				}				
			}
		} 
	}
	
	
	protected ListItemHolder getHolder(View[] rowView) {
		
		
		ListItemHolder holder = null;
		// While locked this returns null, and callers treat that as nothing to bind.
		if (locked) {  
			return null;
		}
		
		if (rowView[0] == null) { 
			rowView[0] = activity.getLayoutInflater().inflate(config.layoutResId, null);
			// The adapter itself serves as the holder's IconProvider.
			holder = new ListItemHolder(this);
			
			if (config.rowLayoutId >= 0) {
				holder.layout = (RelativeLayout) rowView[0].findViewById(config.rowLayoutId);
			}
			
			if (config.iconId >= 0) {
				holder.icon = (ImageView) rowView[0].findViewById(config.iconId);
				// Views the config names are forced visible here; bindHolder only toggles the text
				// views.
				holder.icon.setVisibility(View.VISIBLE);
			}
			
			if (config.labelId >= 0) {
				holder.label = (TextView) rowView[0].findViewById(config.labelId);
				holder.label.setVisibility(View.VISIBLE);
			}
			
			// Text views are collected only when both id lists are non-empty and the same length,
			// so index i pairs a header with a description. Otherwise both lists stay empty and no
			// texts are bound.
			if (config.primaryTextIds.size() > 0 && config.secondaryTextIds.size() > 0 && config.primaryTextIds.size() == config.secondaryTextIds.size()) {
				for	(Integer key : (List<Integer>) config.primaryTextIds) {
					holder.primaryTexts.add((TextView) rowView[0].findViewById(key.intValue()));
				}
				for	(Integer key : (List<Integer>) config.secondaryTextIds) {
					holder.secondaryTexts.add((TextView) rowView[0].findViewById(key.intValue()));
				}	
			}
			
			if (config.actionIconId >= 0) {
				holder.actionIcon = (ImageView) rowView[0].findViewById(config.actionIconId);
				holder.actionIcon.setVisibility(View.VISIBLE);
				if (clickListener != null) {
					holder.actionIcon.setOnClickListener(clickListener);
					if (config.iconId >= 0) {
						holder.icon.setOnClickListener(clickListener);
						
					}
				}
			}
			
			// A width of 0 or more from setColumnWidths is applied to both the header and the
			// description of that column; a negative width leaves the layout width.
			if (this.columnWidths[0] >= 0) {
				TextView text = (TextView) rowView[0].findViewById(R.id.textView_listitem_contentheader1);
				ViewGroup.LayoutParams params = text.getLayoutParams();
				params.width = columnWidths[0];
				text.setLayoutParams(params);
				text = (TextView) rowView[0].findViewById(R.id.textView_listitem_contentdescription1);
				params = text.getLayoutParams();
				params.width = columnWidths[0];
				text.setLayoutParams(params);
			}
			
			if (this.columnWidths[1] >= 0) {
				TextView text = (TextView) rowView[0].findViewById(R.id.textView_listitem_contentheader2);
				ViewGroup.LayoutParams params = text.getLayoutParams();
				params.width = columnWidths[1];
				text.setLayoutParams(params);
				text = (TextView) rowView[0].findViewById(R.id.textView_listitem_contentdescription2);
				params = text.getLayoutParams();
				params.width = columnWidths[1];
				text.setLayoutParams(params);
			}
			
			if (this.columnWidths[2] >= 0) {
				TextView text = (TextView) rowView[0].findViewById(R.id.textView_listitem_contentheader3);
				ViewGroup.LayoutParams params = text.getLayoutParams();
				params.width = columnWidths[2];
				text.setLayoutParams(params);
				text = (TextView) rowView[0].findViewById(R.id.textView_listitem_contentdescription3);
				params = text.getLayoutParams();
				params.width = columnWidths[2];
				text.setLayoutParams(params);
			}
			
			// Caching the holder in the tag lets recycled rows skip all the lookups above.
			rowView[0].setTag(holder);
		} else {
			holder = (ListItemHolder) rowView[0].getTag();
		} 
		
		return holder;
		
		
	}
	
	protected void bindHolder(ListItemHolder holder, int position) {
		if (!locked && position >= 0 && getCount() > position) {
			ParcelableObject row = (ParcelableObject) getItem(position);
			
			if (row != null && holder != null) { 
				Drawable icon = row.getIcon(); 
				
				// With no icon on the item, the default icon for its summary is shown first and
				// loadItem fetches the real one. The callback swaps it in only if the row still
				// holds an item with that summary.
				if (icon == null) {
					holder.setIcon(this.getDefaultIcon(row.getSummary()), false);
					holder.loadItem(row);
				} else {
					holder.setIcon(icon, false);
				}
				
				if (holder.label != null) {
					holder.label.setText(row.getDescription());
				}
				
				// Keys in display order; each key picks one title and subtitle pair plus its
				// color, size and visibility.
				List itemList = row.getSortedKeys();
				
				// Binds as many pairs as the keys and text views allow. For example, 3 keys with 2
				// view pairs binds 2 pairs and ignores the third key.
				int len = Math.min(Math.min(itemList.size(), holder.secondaryTexts.size()), holder.primaryTexts.size());
				
				for (int i=0; i < len; i++) {
					TextView content = (TextView) holder.secondaryTexts.get(i);
					TextView description = (TextView) holder.primaryTexts.get(i);
					
					if (content != null && description != null) {
						String title = row.getTitle(((Integer) itemList.get(i)).intValue());
						String subtitle = row.getSubtitle(((Integer) itemList.get(i)).intValue());					
						
						// An empty title hides both views of the pair. An empty subtitle leaves
						// the description's text unchanged but still recolors it.
						if (!title.isEmpty()) {
							content.setText(title);
							content.setTextColor(row.getColor(((Integer) itemList.get(i)).intValue()));
							if (row.isVisible(((Integer) itemList.get(i)).intValue())) {
								content.setVisibility(View.VISIBLE);
							} else {
								content.setVisibility(View.INVISIBLE);
							}
							if (!subtitle.isEmpty()) {
								description.setText(subtitle);							
							}
							
							description.setTextColor(row.getColor(((Integer) itemList.get(i)).intValue()));
							float size = row.getSize(((Integer) itemList.get(i)).intValue());
							// -1 means the layout's text size is kept.
							if (size != -1f) {
								description.setTextSize(size);
							}
							
							if (row.isVisible(((Integer) itemList.get(i)).intValue())) {
								description.setVisibility(View.VISIBLE);
							} else {
								description.setVisibility(View.INVISIBLE);
							}
						} else {
							content.setVisibility(View.INVISIBLE);
							description.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				itemList.clear();
				
				if (holder.actionIcon != null) {
					// The position travels in the tags, so a click listener that reads the tag can
					// find the row's item.
					holder.actionIcon.setTag(position);
					if (holder.icon != null) holder.icon.setTag(position);
				}
				
				if (holder.layout != null) {
					// Same color rule as setItemSelected: enabled rows use getSelectedColor,
					// others getUnselectedColor.
					if (row.isEnabled()) {
						holder.layout.setBackgroundColor(row.getSelectedColor());
					} else {
						holder.layout.setBackgroundColor(row.getUnselectedColor());								
					}
				}
			}
		}
	}

}
