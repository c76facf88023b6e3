/*
 * Action for the splash popup's OK button: when the popup has a callback, it asks the callback to
 * hide the splash.
 */
package com.telrodor.gamebooster.GUI;

class PopupOkListener implements SimpleAction {
    final SplashPopup owner;

    PopupOkListener(SplashPopup owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        if(this.owner.callback != null) {
            this.owner.callback.hideSplash();
        }

    }
}
