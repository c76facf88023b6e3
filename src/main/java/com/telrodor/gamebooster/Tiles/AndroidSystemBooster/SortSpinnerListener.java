/*
 * Handles sort spinner choices for ProcessListFragment. Unless a sort or a clean is already
 * running, it raises spinnerBusy. With more than one card and animated false, it tracks the event,
 * sets the sort mode from the spinner index and re-sorts. If animated is true, it only clears that
 * flag, so that one selection is skipped.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import android.view.View;
import android.widget.AdapterView;

import com.telrodor.gamebooster.GUI.BaseActivity;

class SortSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ProcessListFragment fragment;

    SortSpinnerListener(ProcessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!fragment.spinnerBusy && !fragment.runningClean) {
            fragment.spinnerBusy = true;
            if (fragment.adapter != null && fragment.adapter.getCount() > 1 && !fragment.animated) {
                BaseActivity.trackEvent(true, fragment.screenName, "Sort_DetailListItems_" + fragment.fragmentName, fragment.fragmentName + "_Sort_Spinner");
                fragment.setSortMode(position);
                fragment.applySort();
            } else if (fragment.animated) {
                fragment.animated = false;
            }

            // spinnerBusy is lowered on every path through the branch above.
            fragment.spinnerBusy = false;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
