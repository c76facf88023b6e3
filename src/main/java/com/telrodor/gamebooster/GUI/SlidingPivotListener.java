package com.telrodor.gamebooster.GUI;

import android.view.ViewTreeObserver;

/**
 * One-shot: removes the layout's preDrawListener, then applies the stored xPivotFraction.
 * Returning true lets this frame draw.
 */
class SlidingPivotListener implements ViewTreeObserver.OnPreDrawListener {
    final SlidingRelativeLayout layout;

    SlidingPivotListener(SlidingRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onPreDraw() {
        this.layout.getViewTreeObserver().removeOnPreDrawListener(this.layout.preDrawListener);
        this.layout.setXPivotFraction(this.layout.xPivotFraction);
        return true;
    }
}
