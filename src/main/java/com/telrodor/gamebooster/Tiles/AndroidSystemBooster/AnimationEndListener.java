/*
 * Receives the rating-check answer that ProcessListFragment asks for once its clean animation
 * ends. On true, while an activity is still attached, it fills two popup texts and sets up the
 * rating popup. The key is not read.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import android.app.Activity;

import com.telrodor.gamebooster.GUI.PopUpSlot;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.eventbus.EventPoster;

class AnimationEndListener extends EventPoster {
    final ProcessListFragment fragment;

    AnimationEndListener(ProcessListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleEvent(String key, Object value) {
        // value has to be a non-null Boolean, because the cast and the unboxing require it.
        if ((Boolean) value) {
            Activity act = fragment.getActivity();
            if (act != null) {
                fragment.popup.setItemTextRes(PopUpSlot.POPUP_HEADERMIDDLE, R.string.textView_processlist_popup_header);
                fragment.popup.setItemTextRes(PopUpSlot.POPUP_CONTENTTOPMIDDLE, R.string.textView_processlist_popup_content2);
                DeviceUtils.setupRatingPopup(TelrodorApp.getApplication(), act, fragment.popup);
            }
        }

        // These run on every answer, so the fragment can reload its list and pass on type changes
        // again.
        fragment.animating = false;
        fragment.resultShown = false;
    }
}
