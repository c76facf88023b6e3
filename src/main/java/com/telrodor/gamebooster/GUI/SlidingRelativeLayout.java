/*
 * Moves the layout horizontally and sets its pivot using fractions of its own size. Each setter
 * stores the fraction first. It then applies the fraction in pixels, or, if the layout has no size
 * yet, registers a pre-draw listener and returns. The getters return the stored fraction, not the
 * pixel value applied.
 */
package com.telrodor.gamebooster.GUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Relative layout with translation and pivot properties given as fractions of its size.
 * Values set before the layout has a size are applied before the next draw.
 *
 */
public class SlidingRelativeLayout extends RelativeLayout {
    float xFraction = 0;
    float xPivotFraction = 0;
    /**
     * The pending pre-draw listener of each setter; null while none is registered.
     */
    ViewTreeObserver.OnPreDrawListener xFractionDrawListener = null;
    ViewTreeObserver.OnPreDrawListener pivotDrawListener = null;

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setXFraction(float fraction) {
        this.xFraction = fraction;

        if (this.getWidth() == 0) {
            // Later calls made before layout only update xFraction, so one registered listener per
            // setter is enough.
            if (xFractionDrawListener == null) {
                xFractionDrawListener = new SlidingXFractionListener(this);
                ViewTreeObserver obs = this.getViewTreeObserver();
                obs.addOnPreDrawListener(xFractionDrawListener);
            }

            return;
        }

        // Example: a width of 400 with a fraction of 0.25 gives a translation of 100 px; a
        // negative fraction moves the layout left.
        this.setTranslationX((this.getWidth() * fraction));
    }

    public float getXFraction() {
        return this.xFraction;
    }

    public void setXPivotFraction(float fraction) {
        this.xPivotFraction = fraction;

        // Both sizes must be known because the pivot uses the width and the height.
        if (this.getWidth() == 0 || this.getHeight() == 0) {
            if (pivotDrawListener == null) {
                pivotDrawListener = new SlidingPivotListener(this);
                ViewTreeObserver obs = this.getViewTreeObserver();
                obs.addOnPreDrawListener(pivotDrawListener);
            }

            return;
        }

        float pivotX = this.getWidth() * fraction;
        // The vertical pivot always sits at mid-height. For example, a 400 by 200 layout with a
        // fraction of 0.5 pivots at (200, 100).
        float pivotY = this.getHeight() * 0.5f;
        this.setPivotX(pivotX);
        this.setPivotY(pivotY);
    }

    public float getXPivotFraction() {
        return this.xPivotFraction;
    }
}
