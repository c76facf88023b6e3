/*
 * Click listener that keeps the PopUpManager passed at construction in a final field for its
 * handler.
 */
package com.telrodor.gamebooster.GUI;

import android.view.View;

class ContainerClickListener implements View.OnClickListener {
    final PopUpManager manager;

    ContainerClickListener(final PopUpManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(final View view) {
    }
}
