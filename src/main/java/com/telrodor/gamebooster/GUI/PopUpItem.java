/*
 * Wraps one child view of a pop-up layout, found again by id inside the parent layout whenever it
 * is needed, and offers text, height, margin and click-tracking operations on it. findView
 * refreshes the cached view field that the other methods then read, so each of them calls it
 * first. Height and margin results come from the view's layout params or content, and negative
 * values become zero.
 */
package com.telrodor.gamebooster.GUI;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.eventbus.EventPoster;

public class PopUpItem {

    /**
     * Tells the type of the pop up item.
     */
    private int itemType = -1;

    /**
     * Id looked up inside parentLayout on each findView call.
     */
    private int viewId = -1;

    /**
     * Joined with viewId to form the value of the click event.
     */
    private int popupId = -1;

    private EventPoster analytics = null;

    private LinearLayout parentLayout = null;

    /**
     * Last result of findView; null when the id is not found in the parent layout.
     */
    private View view = null;

    private boolean pending = false;

    private boolean tracked = false;

    /**
     * Only stores values; the view is not looked up until a method calls findView.
     */
    public PopUpItem(final int itemType, final int viewId, final int popupId, final LinearLayout parentLayout) {
        this.itemType = itemType;
        this.viewId = viewId;
        this.popupId = popupId;

        this.parentLayout = parentLayout;
    }

    public int getType() {
        return itemType;
    }

    /**
     * Does nothing when the poster or the parent layout is null, so the click listener is attached
     * only after a poster is stored; clickListener is a field initializer, so it already exists
     * here.
     */
    public void setAnalytics(final EventPoster poster) {
        if (poster != null) {
            if (parentLayout != null) {
                analytics = poster;

                if (findView() != null) {
                    view.setOnClickListener(clickListener);
                }
            }
        }
    }

    /**
     * A null or empty text, a missing view or a view that is not a TextView leaves the displayed
     * text unchanged.
     */
    public void setText(final String text) {
        if (findView() != null) {
            if (text != null && !text.isEmpty()) {
                if (view instanceof TextView) {
                    ((TextView) view).setText(text);
                }
            }
        }
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(final boolean pending) {
        this.pending = pending;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(final boolean track) {
        tracked = track;
    }

    /**
     * Sums the top and bottom margins of a visible view, casting the params by the parent's layout
     * class; any other parent gives 0. For example, margins 8 and 4 give 12, while -10 and 2 give
     * -8, which becomes 0.
     */
    public int getVerticalMargin() {
        int margin = 0;

        if (findView() != null && view.getVisibility() == View.VISIBLE) {
            final ViewParent parent = view.getParent();

            // The parent decides the class of the view's layout params.
            if (parent instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = null;
                lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (lp != null) {
                    margin = lp.topMargin + lp.bottomMargin;
                }
            } else if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = null;
                lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (lp != null) {
                    margin = lp.topMargin + lp.bottomMargin;
                }
            }
        }

        if (margin < 0) {
            margin = 0;
        }

        return margin;
    }

    /**
     * Writes the height into the view's existing layout params; views under other parent types, or
     * without params, are left unchanged.
     */
    public void setHeight(final int height) {
        if (findView() != null) {
            final ViewParent parent = view.getParent();

            if (parent instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = null;
                lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (lp != null) {
                    lp.height = height;
                }
            } else if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = null;
                lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (lp != null) {
                    lp.height = height;
                }
            }
        }
    }

    /**
     * Picks the measure by view class, checked in this order: the drawn text height, the
     * drawable's intrinsic height, or the height requested in the layout params. A hidden, missing
     * or other kind of view gives 0.
     */
    public int getContentHeight() {
        int height = 0;

        if (findView() != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                height = getTextHeight();
            } else if (view instanceof ImageView) {
                height = getImageHeight();
            } else if (view instanceof RelativeLayout) {
                height = getLayoutHeight();
            }
        }

        // Negative values arise, for example, from a RelativeLayout whose params height is
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2); they become 0.
        if (height < 0) {
            height = 0;
        }

        return height;
    }

    public View findView() {
        view = parentLayout.findViewById(viewId);

        return view;
    }

    /**
     * With popupId 7 and viewId 12 the posted value is "7_12".
     */
    final void trackClick() {
        if (analytics != null) {
            analytics.postValue("ClickPopUpItem", popupId + "_" + viewId);
        }
    }

    private int getTextHeight() {
        int height = 0;

        try {
            height = 0;
            final TextView textView = (TextView) view;
            if (textView != null) {
                // Bottom minus top from the last layout pass, so a view not yet laid out gives 0.
                height = textView.getBottom() - textView.getTop();
                if (height < 0) {
                    height = 0;
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            height = 0;
        }

        return height;
    }

    private int getImageHeight() {
        int height = 0;

        try {
            height = 0;
            final ImageView imageView = (ImageView) view;
            if (imageView != null) {
                // A drawable without an intrinsic height returns -1, which getContentHeight turns
                // into 0; a null drawable throws, and the catch returns 0.
                height = imageView.getDrawable().getIntrinsicHeight();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            height = 0;
        }

        return height;
    }

    private int getLayoutHeight() {
        int height = 0;

        try {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                height = params.height;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            height = 0;
        }

        return height;
    }

    private View.OnClickListener clickListener = new ItemClickListener(this);
}
