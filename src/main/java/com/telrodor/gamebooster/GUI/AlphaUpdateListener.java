/*
 * Fades a view by copying each frame of an alpha animator, which OverheadActionView.animateAlpha
 * builds from a from/to pair, into the view's alpha.
 */
package com.telrodor.gamebooster.GUI;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Update listener applying the animated alpha to the view.
 *
 */
class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OverheadActionView owner;
    final View target;

    AlphaUpdateListener(OverheadActionView owner, View view) {
        this.owner = owner;
        this.target = view;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator such as one built with ofFloat; an int animator would
        // throw ClassCastException here.
        target.setAlpha((float) animation.getAnimatedValue());
    }
}
