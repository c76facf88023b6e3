/*
 * Click listener that logs a close event for the rating popup and then hides the popup through its
 * PopUpManager.
 */
package com.telrodor.gamebooster.database;

import android.view.View;

import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.PopUpManager;

final class RatingPopupCloseListener implements View.OnClickListener {
    final PopUpManager popUpManager;

    RatingPopupCloseListener(PopUpManager manager) {
        this.popUpManager = manager;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.trackEvent(true, "SystemTracking", "Close_RatingPopUp", "Close_RatingPopUp_Button");
        this.popUpManager.setVisible(false);
    }
}
