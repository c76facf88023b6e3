/*
 * Click adapter: it drops the parent and the row id, and forwards only the clicked row's view and
 * position to the fragment's onItemSelected.
 */
package com.telrodor.gamebooster.GUI;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the clicked row's view and position to the fragment.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
	final AppActionFragment fragment;

	ListItemClickListener(AppActionFragment fragment) {
		this.fragment = fragment;
	}
		
	@Override
	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		fragment.onItemSelected(v, position);

		
	}
}
