/*
 * Forwards clicks to its PopUpItem's trackClick, which posts an analytics event only after
 * setAnalytics has stored a poster.
 */
package com.telrodor.gamebooster.GUI;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final PopUpItem item;

    ItemClickListener(final PopUpItem item) {
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
        item.trackClick();
    }
}
