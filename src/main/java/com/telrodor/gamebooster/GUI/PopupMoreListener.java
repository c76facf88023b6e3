/*
 * Action for the splash popup's more button: when the popup has a callback, it asks the callback
 * to open the newsfeed.
 */
package com.telrodor.gamebooster.GUI;

class PopupMoreListener implements SimpleAction {
    final SplashPopup owner;

    PopupMoreListener(SplashPopup owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        if(this.owner.callback != null) {
            this.owner.callback.openNewsfeed();
        }

    }
}
