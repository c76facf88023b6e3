/*
 * Turns a list of pending pop-up slots into PopUpItem objects stored in the manager's item map. It
 * then gives only the right header item the manager's callback for click tracking, hides the
 * pop-up view and posts an init event.
 */
package com.telrodor.gamebooster.GUI;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

class PopUpInitializer implements Runnable {
    final PopUpManager manager;

    final ArrayList pending;

    PopUpInitializer(final PopUpManager manager, final ArrayList pending) {
        this.manager = manager;
        this.pending = pending;
    }

    @Override
    public void run() {
        Iterator iter;
        PopUpSlot slotType;
        PopUpItem currentItem;

        iter = pending.iterator();
        while (iter.hasNext()) {
            slotType = (PopUpSlot) iter.next();
            // The slot's ordinal becomes the item's type and the manager's layoutId its popup id,
            // so every item of one pop-up shares that id.
            currentItem = new PopUpItem(slotType.ordinal(), manager.getViewId(slotType), manager.layoutId, manager.popupView);
            currentItem.setTracked(true);
            manager.items.put(slotType, currentItem);
        }
        // Clearing the shared list means a second run creates no new items for slots already
        // handled.
        pending.clear();

        // Attach the click callback to the right header item.
        PopUpItem item;

        if (manager.items.containsKey(PopUpSlot.POPUP_HEADERRIGHT)) {
            item = (PopUpItem) manager.items.get(PopUpSlot.POPUP_HEADERRIGHT);
            if (item != null) {
                item.setAnalytics(manager.callback);
            }
        }

        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        manager.popupView.setVisibility(View.INVISIBLE);

        if (manager.callback != null) {
            manager.callback.post("InitPopUp");
        }
    }
}
