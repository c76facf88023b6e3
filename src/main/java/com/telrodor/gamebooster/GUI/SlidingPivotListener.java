package com.telrodor.gamebooster.GUI;

import android.view.ViewTreeObserver;

/**
 * One-shot: removes and clears the layout's pivotDrawListener, then applies the stored
 * xPivotFraction. Returning true lets this frame draw.
 */
class SlidingPivotListener implements ViewTreeObserver.OnPreDrawListener {
    final SlidingRelativeLayout layout;

    SlidingPivotListener(SlidingRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        this.layout.getViewTreeObserver().removeOnPreDrawListener(this.layout.pivotDrawListener);
        this.layout.pivotDrawListener = null;
        this.layout.setXPivotFraction(this.layout.xPivotFraction);
        return true;
    }
}
