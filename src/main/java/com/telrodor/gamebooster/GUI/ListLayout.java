/*
 * Immutable once built: every field is final and package-private, so only GUI classes read it.
 * Both id lists are stored as passed, without a copy, so later changes to those lists show
 * through.
 */
package com.telrodor.gamebooster.GUI;

import java.util.List;

/**
 * Describes the row layout CardAdapter inflates: the layout and the ids of its views, where an id
 * below 0 means the view is absent. The last three ints of the constructor are read by nothing.
 */
public class ListLayout {
	final int layoutResId;
	final int rowLayoutId;
	final int iconId;
	final int labelId;
	final List primaryTextIds;
	final List secondaryTextIds;
	final int actionIconId;

	/**
	 * Only the first seven arguments are stored.
	 */
	public ListLayout(int layoutResId, int rowLayoutId, int iconId, int labelId, List primaryTextIds, List secondaryTextIds, int actionIconId, int unused1, int unused2, int unused3) {
		this.layoutResId = layoutResId;
		this.rowLayoutId = rowLayoutId;
		this.iconId = iconId;
		this.labelId = labelId;
		this.primaryTextIds = primaryTextIds;
		this.secondaryTextIds = secondaryTextIds;
		this.actionIconId = actionIconId;
	}
}
