/*
 * Base list fragment that switches its views between a loading state and a result state. The
 * loading state shows the progress bar and wait text; the result state shows the list or a
 * no-result text, plus the footer and shadow. It refreshes by posting RefreshRunnable to the list
 * when the fragment type changes, and pushes items into the adapter again on data updates.
 * Animation events reset paging and back flags. Subclasses override onPageChanged, which moveIndex
 * calls after stepping position through the items.
 */
package com.telrodor.gamebooster.GUI;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.database.BackgroundTask;

public class BaseListFragment extends AppActionFragment {
    private BackgroundTask dataManager = null;
    protected SortOrder sortOrder = SortOrder.NAMEUP;
    public boolean animated = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is cleared on every view creation, so startLoading pushes nothing until a
        // new adapter is set; the view always starts in the loading state.
        this.adapter = null;
        this.setViewState(true);
        return this.rootView;
    }

    @Override
    public void onFragmentTypeChanged(FragmentType fragmentType) {
        // Type changes that arrive before the transition is done are dropped, not queued.
        if (this.transitionDone) {
            ListView listView = (ListView)this.rootView.findViewById(R.id.listView_content);
            if (listView != null) {
                // Posted to the list's queue so the refresh runs after the current pass, and only
                // once the transition is done.
                listView.post(new RefreshRunnable(this));
            }
        }

    }

    @Override
    public void onTransitionStart() {
        // Only fragments that support the status tile leave the loading state when a transition
        // starts; the others are not touched here.
        if (this.supportsStatusTile()) {
            this.setViewState(false);
        }
    }

    @Override
    public void onDataUpdate(Object data) {
        // An empty result text skips the result display; only the current items are pushed
        // again.
        this.startLoading("", "", 0, 0);
    }

    @Override
    public void onEvent(String eventName, Object data) {
        // eventName must not be null. InitCallObjects ends the loading state, and
        // ProgressAnimationFinished rewinds to position 0 and refreshes the page.
        // AnimationFinished clears backPending, while ColorAnimationFinished and any other name do
        // nothing.
        if(eventName.equals("InitCallObjects")) {
            this.setViewState(false);
        } else if(eventName.equals("ProgressAnimationFinished")) {
            this.position = 0;
            this.onPageChanged();
        } else if(!eventName.equals("ColorAnimationFinished")) {
            if(eventName.equals("AnimationFinished")) {
                this.backPending = false;
            }

        }
    }

    /**
     * true shows the progress bar and wait text and hides the list, footer and no-result text.
     * false hides the progress bar and wait text and shows the list if items holds at least one
     * entry, otherwise the no-result text. It also shows the footer and clears pendingFinish and
     * paused2.
     */
    protected void setViewState(boolean loading) {
        if(loading) {
            this.setNoResultVisible(false);
            this.setProgressVisible(true);
            this.setWaitTextVisible(true);
            this.setListVisible(false);
            this.setFooterVisible(false);
        } else {
            this.setProgressVisible(false);
            this.setWaitTextVisible(false);
            if(this.items != null && this.items.size() > 0) {
                this.setNoResultVisible(false);
                this.setListVisible(true);
            } else {
                this.setNoResultVisible(true);
                this.setListVisible(false);
            }

            this.setFooterVisible(true);
            this.pendingFinish = false;
            this.paused2 = false;
        }
    }

    /**
     * Each visibility setter looks its view up in rootView and does nothing if the view is absent.
     */
    protected void setProgressVisible(boolean visible) {
        ProgressBar progressBar = (ProgressBar)this.rootView.findViewById(R.id.progressBar_progress);
        if(progressBar != null) {
            if(!visible) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    protected void setWaitTextVisible(boolean visible) {
        TextView waitText = (TextView)this.rootView.findViewById(R.id.textView_waitText);
        if(waitText != null) {
            if(!visible) {
                waitText.setVisibility(View.GONE);
            } else {
                waitText.setVisibility(View.VISIBLE);
            }
        }

    }

    protected void setListVisible(boolean visible) {
        ListView listView = (ListView)this.rootView.findViewById(R.id.listView_content);
        if(listView != null) {
            if(visible) {
                listView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the list's space in the layout, unlike the GONE used for the
                // progress bar, the texts and the footer.
                listView.setVisibility(View.INVISIBLE);
            }
        }

    }

    protected void setFooterVisible(boolean visible) {
        RelativeLayout footer = (RelativeLayout)this.rootView.findViewById(R.id.relLayout_footer);
        if(footer != null) {
            if(visible) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }
        }

        // The bottom shadow follows the footer, but it is hidden with INVISIBLE so it keeps its
        // space.
        ImageView shadow = (ImageView)this.rootView.findViewById(R.id.imageView_bottom_shadow);
        if(shadow != null) {
            if(visible) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.INVISIBLE);
            }
        }

    }

    protected void setNoResultVisible(boolean visible) {
        TextView noResultText = (TextView)this.rootView.findViewById(R.id.textView_noResultText);
        if(noResultText != null) {
            if(visible) {
                noResultText.setVisibility(View.VISIBLE);
            } else {
                noResultText.setVisibility(View.GONE);
            }
        }

    }

    protected void setNoResultText(String text) {
        TextView noResultText = (TextView)this.rootView.findViewById(R.id.textView_noResultText);
        if(noResultText != null) {
            noResultText.setText(text);
        }

    }

    /**
     * Forward first wraps position to 0 when it equals the item count, then increments. With 3
     * items, forward steps from position 3 go to 0 and then 1, so positions run 1, 2, 3, 1. With
     * null items there is no wrap. Backward only decrements.
     */
    protected void moveIndex(boolean forward) {
        if(forward) {
            if(this.items != null && this.position == this.items.size()) {
                this.position = 0;
            }

            ++this.position;
        } else {
            --this.position;
        }

        this.onPageChanged();
    }

    /**
     * Subclass hook, empty here; it runs after every index move and after
     * ProgressAnimationFinished.
     */
    protected void onPageChanged() {
    }

    protected boolean canLoad() {
        return true;
    }

    /**
     * Shows a result on the action view only for a non-empty resultText, and then fills its
     * progress to 100 percent. Afterwards it replaces the adapter's contents with items whenever
     * both exist, including when the list is empty.
     */
    protected void startLoading(String resultText, String detail, int bigIcon, int smallIcon) {
        if(resultText != null && !resultText.isEmpty() && this.actionView != null) {
            this.actionView.setBigResult(resultText, detail, bigIcon, smallIcon);
            this.actionView.setProgressPercent(100.0D);
        }

        if(this.adapter != null && this.items != null && this.items.size() >= 0) {
            this.adapter.replaceItems(this.items);
        }

    }
}
