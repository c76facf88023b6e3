package com.telrodor.gamebooster.GUI;

import android.view.View;

/**
 * Click listener forwarding clicks to the button view.
 *
 */
class ButtonClickListener implements View.OnClickListener {
    final ButtonView button;

    ButtonClickListener(ButtonView button) {
        this.button = button;
    }

    @Override public void onClick(View view) {
        // Every click is forwarded; the clicked view is not used.
        button.notifyCallback();
    }
}
