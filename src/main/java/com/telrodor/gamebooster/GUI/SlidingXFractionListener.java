package com.telrodor.gamebooster.GUI;

import android.view.ViewTreeObserver;

/**
 * One-shot: removes and clears the layout's xFractionDrawListener, then applies the stored xFraction.
 * Returning true lets this frame draw.
 */
class SlidingXFractionListener implements ViewTreeObserver.OnPreDrawListener {
    final SlidingRelativeLayout layout;

    SlidingXFractionListener(SlidingRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        this.layout.getViewTreeObserver().removeOnPreDrawListener(this.layout.xFractionDrawListener);
        this.layout.xFractionDrawListener = null;
        this.layout.setXFraction(this.layout.xFraction);
        return true;
    }
}
