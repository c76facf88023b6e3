/*
 * Runs on the thread that created the owner, posted there through uiHandler by IconUpdateTask, so
 * the views are not touched from the scheduler thread.
 */
package com.telrodor.gamebooster.GUI;

import android.support.v4.content.ContextCompat;

/**
 * Applies the icon and result text update on the handler's thread.
 *
 */
class IconPostRunnable implements Runnable {
    final IconUpdateTask task;

    IconPostRunnable(IconUpdateTask task) {
        this.task = task;
    }

    @Override public void run() {
        if (task.icon != null) {
            task.icon.setImageDrawable(ContextCompat.getDrawable(TelrodorApp.getApplication(), task.owner.bigResultIcon));
        }

        // Moves the pending text into the big result text and passes an empty pending text, which
        // clears resultText; the icon ids go back in unchanged.
        task.owner.setBigResult(task.owner.resultText, "", task.owner.bigResultIcon, task.owner.smallResultIcon);
    }
}
