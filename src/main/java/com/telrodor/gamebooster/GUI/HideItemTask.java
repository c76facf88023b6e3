/*
 * Runnable that clears one item's pending flag and then calls layoutIfReady on its manager, so the
 * flag is already false when that call runs.
 */
package com.telrodor.gamebooster.GUI;

class HideItemTask implements Runnable {
    final PopUpManager manager;

    final PopUpItem item;

    HideItemTask(final PopUpManager manager, final PopUpItem item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    public void run() {
        item.setPending(false);
        manager.layoutIfReady();
    }
}
