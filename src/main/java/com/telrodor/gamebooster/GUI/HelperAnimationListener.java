/*
 * Ends the fade-in started by OverheadActionView.animateAlpha. When the alpha animator finishes,
 * it switches the owner back to the live list and clears the pending flag the two classes share.
 */
package com.telrodor.gamebooster.GUI;

import android.animation.Animator;
import android.view.View;

/**
 * Listener restoring the live list when the helper fade-in ends.
 *
 */
class HelperAnimationListener implements Animator.AnimatorListener {
    final OverheadActionView owner;
    final View target;

    HelperAnimationListener(OverheadActionView owner, View view) {
        this.owner = owner;
        this.target = view;
    }

    @Override public void onAnimationStart(Animator animation) {
    }

    @Override public void onAnimationEnd(Animator animation) {
        // Acts only while a fade-in is still pending and the target is still the owner's helper
        // view, so an animator on another view changes nothing.
        if (owner.helperShowPending && target == owner.helperView) {
            owner.setHelperVisible(true);
            owner.helperShowPending = false;
        }
    }

    @Override public void onAnimationCancel(Animator animation) {
    }

    @Override public void onAnimationRepeat(Animator animation) {
    }
}
