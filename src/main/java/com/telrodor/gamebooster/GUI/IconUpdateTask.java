package com.telrodor.gamebooster.GUI;

import android.widget.ImageView;

/**
 * Delayed task posting the icon update to the view's handler.
 *
 */
class IconUpdateTask implements Runnable {
    final OverheadActionView owner;
    final ImageView icon;

    IconUpdateTask(OverheadActionView owner, ImageView iconView) {
        this.owner = owner;
        this.icon = iconView;
    }

    @Override public void run() {
        // Runs on the scheduler thread, so the view change is posted to the view's handler.
        owner.uiHandler.post(new IconPostRunnable(this));
    }
}
