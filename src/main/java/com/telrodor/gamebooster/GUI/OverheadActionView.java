package com.telrodor.gamebooster.GUI;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.eventbus.EventPoster;
import com.telrodor.gamebooster.database.ThrottleController;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Compound header that moves through small, progress and big result states; the end callbacks of
 * its animators drive each state into the next one.
 */
public class OverheadActionView extends RelativeLayout implements Animator.AnimatorListener {
    /**
     * Handler of the thread that created the view.
     */
    final Handler uiHandler = new Handler();
    /**
     * Scheduler for the delayed icon update. Its thread ends once it has been idle for a second.
     */
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * Object to notify when the action is finished.
     */
    private EventPoster actionCallback = null;
    /**
     * Context the view was created with.
     */
    private Context context = null;
    /**
     * Object to notify when the view shows the results.
     */
    private HostCallbacks statusListener = null;
    /**
     * Current result status.
     */
    private ActionState status = null;
    /**
     * Height of the overhead view in pixels.
     */
    private int overheadHeight = 0;
    /**
     * Flag if the progress is being animated.
     */
    private boolean progressStarted = false;
    /**
     * Flag if the result is being animated.
     */
    private boolean resultPending = false;
    /**
     * Flag if the progress is being finished.
     */
    private boolean progressFinishing = false;
    /**
     * Flag if the helper is pending for the reveal animation.
     */
    boolean helperShowPending = false;
    /**
     * Flag if the helper is pending for the hide animation.
     */
    private boolean helperHidePending = false;
    /**
     * Flag if the live list is shown instead of the helper snapshot.
     */
    private boolean helperShown = true;
    /**
     * Flag if the animation are stopped by a view closing event.
     */
    private boolean stopped = false;
    /**
     * Flag if animations in overhead header should be done in fast mode.
     */
    private boolean fastMode = false;
    /**
     * Current progress update percentage value.
     */
    private double progressPercent = 0.0;
    /**
     * Pixels value for one percent progress step.
     */
    private float progressStep = 0.0f;
    /**
     * Start height for progress animation.
     */
    private int startHeight = 0;
    /**
     * Current height value of the progress.
     */
    private int currentHeight = 0;
    /**
     * Next animation step calculator for the progress animation.
     */
    private ThrottleController progressCalc = null;
    /**
     * Flag if the progress animation should go to result.
     */
    private boolean finishPending = false;
    /**
     * Height animator for 0 to max in percentage progress.
     */
    private ValueAnimator heightAnimator = null;
    /**
     * Percentage animator for 0 to 100% number in progress.
     */
    private ValueAnimator percentAnimator = null;
    /**
     * First view showed in the view animation.
     */
    private View primaryView = null;
    /**
     * Second view showed in the view animation.
     */
    private View secondaryView = null;
    /**
     * Currently created bitmap to show as helper over the listview while animating to progress.
     */
    private Bitmap snapshot = null;
    /**
     * Main small view as a button before clicking.
     */
    private RelativeLayout smallLayout = null;
    /**
     * Small name text view.
     */
    private TextView smallName = null;
    /**
     * Progress state layout as animation target.
     */
    private RelativeLayout progressLayout = null;
    /**
     * Progress updating foreground color part.
     */
    private RelativeLayout progressForeground = null;
    /**
     * Textview for the progress percentage.
     */
    private TextView progressPercentageText = null;
    /**
     * Big result layout.
     */
    private RelativeLayout bigLayout = null;
    /**
     * Big result text view.
     */
    private TextView bigResultText = null;
    /**
     * Helper to fake moving the listview items for reveal animation.
     */
    View helperView = null;
    /**
     * Footer darker background view for the reveal animation.
     */
    private View footerDarker = null;
    /**
     * Relative layout with listview container for capturing the bitmap.
     */
    private AnimRelativeLayout listContainer = null;
    /**
     * Result text for the situation when result is good.
     */
    private String goodText = "";
    /**
     * Result text for the situation when result is normal.
     */
    private String normalText = "";
    /**
     * Result text for the situation when result is bad.
     */
    private String badText = "";
    /**
     * Current result big text.
     */
    private String bigResult = "";
    /**
     * Result text for the screen.
     */
    String resultText = "";
    /**
     * Resource id for the big icon.
     */
    int bigResultIcon = 0;
    /**
     * Resource id for the small icon.
     */
    int smallResultIcon = 0;

    public OverheadActionView(Context context) {
        this(context, null);
    }

    public OverheadActionView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * The context must be an Activity, because setViewState looks up the list and footer views
     * through it.
     */
    public OverheadActionView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.compound_overhead_action_view, this, true);

        // Full height for both the progress and big layouts, and the 100% target of the progress
        // fill.
        overheadHeight = (int) getResources().getDimension(R.dimen.overhead_height2);
        scheduler.setKeepAliveTime(1, TimeUnit.SECONDS);
        scheduler.allowCoreThreadTimeOut(true);

        smallLayout = (RelativeLayout) findViewById(R.id.relLayout_overhead_action_small);
        smallName = (TextView) findViewById(R.id.textView_small_name);

        progressLayout = (RelativeLayout) findViewById(R.id.relLayout_overhead_action_progress);
        progressForeground = (RelativeLayout) findViewById(R.id.relLayout_progress_foreground);
        progressPercentageText = (TextView) findViewById(R.id.textView_progress_percentage);

        bigLayout = (RelativeLayout) findViewById(R.id.relLayout_overhead_action_big);

        progressForeground.setBackgroundColor(ctx.getResources().getColor(R.color.ACTIONYELLOW));
        bigLayout.setBackgroundColor(ctx.getResources().getColor(R.color.ACTIONYELLOW));
        bigResultText = (TextView) findViewById(R.id.textView_big_result);
        bigResultIcon = R.drawable.check_big;
        smallResultIcon = R.drawable.check;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OverheadActionView, 0, 0);

            int N = a.getIndexCount();

            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);

                // The oav_viewState attribute sets the initial view state, so setViewState can
                // run during construction, after the child views are found.
                switch (attr) {
                    case R.styleable.OverheadActionView_oav_viewState:
                        setViewState(a.getInt(R.styleable.OverheadActionView_oav_viewState, 0));
                        break;
                }
            }

            a.recycle();
        }
    }

    /**
     * Stops all running animations on any of the transformed views.
     */
    public void stopAnimations() {
        // Only blocks the chain in onAnimationEnd; running ValueAnimators keep going. Entering
        // state 2 clears the flag.
        stopped = true;

        if (primaryView != null)
            primaryView.clearAnimation();
        if (secondaryView != null)
            secondaryView.clearAnimation();
    }

    /**
     * Set the global object to callback when the action is completed.
     *
     * @param callback Object to callback.
     */
    public void setActionCallback(EventPoster callback) {
        actionCallback = callback;
    }

    @Override public boolean isInEditMode() {
        return true;
    }

    /**
     * Sets the name into every state view.
     *
     * @param name The new name.
     */
    public void setName(String name) {
        TextView nameText = (TextView) findViewById(R.id.textView_big_name);

        if (nameText != null)
            nameText.setText(name);

        nameText = (TextView) findViewById(R.id.textView_progress_name);

        if (nameText != null)
            nameText.setText(name);

        // The small view shows the wait text rather than the name; setStatus replaces it with a
        // result text.
        if (smallName != null)
            smallName.setText(TelrodorApp.getContext().getResources().getText(R.string.textView_waitText));
    }

    /**
     * Setter for updating the current progress percentage.
     *
     * @param percent New progress value in percentages.
     */
    public void setProgressPercent(double percent) {
        progressPercent = percent;
    }

    /**
     * Sets the status listener to notify with the results.
     *
     * @param listener Object to notify with the result status.
     */
    public void setStatusListener(HostCallbacks listener) {
        statusListener = listener;
    }

    /**
     * Set the result texts.
     *
     * @param good   Good result text.
     * @param normal Normal result text.
     * @param bad    Bad result text.
     */
    public void setResultTexts(String good, String normal, String bad) {
        goodText = good;
        normalText = normal;
        badText = bad;
    }

    /**
     * Sets the result status text and notifies the status listener.
     *
     * @param result New result status.
     */
    public void setStatus(ActionState result) {
        // Nothing changes without the small name view, and NOTHING neither stores a status nor
        // notifies the listener.
        if (smallName != null) {
            if (result == ActionState.BAD) {
                status = result;

                if (!badText.isEmpty()) {
                    smallName.setText(badText);
                } else
                    smallName.setText(TelrodorApp.getContext().getResources().getText(R.string.textView_waitText));

                if (statusListener != null) {
                    statusListener.updateStatus(status);
                }
            } else if (result == ActionState.NORMAL) {
                status = result;

                if (!normalText.isEmpty()) {
                    smallName.setText(normalText);
                } else
                    smallName.setText(TelrodorApp.getContext().getResources().getText(R.string.textView_waitText));

                if (statusListener != null) {
                    statusListener.updateStatus(status);
                }
            } else if (result == ActionState.GOOD) {
                status = result;

                if (!goodText.isEmpty()) {
                    smallName.setText(goodText);
                } else
                    smallName.setText(TelrodorApp.getContext().getResources().getText(R.string.textView_waitText));

                if (statusListener != null) {
                    statusListener.updateStatus(status);
                }
            }
        }
    }

    /**
     * Sets the big result text for best results state.
     *
     * @param text                New result big text.
     * @param pendingNotification Currently pending notification text.
     * @param bigIcon             Big icon resource id, ignored if not positive.
     * @param smallIcon           Small icon resource id, ignored if not positive.
     */
    public void setBigResult(String text, String pendingNotification, int bigIcon, int smallIcon) {
        // Without the big text view nothing is stored, including the pending notification text and
        // the icons.
        if (bigResultText != null) {
            bigResult = text;
            bigResultText.setText(bigResult);
            // A non-empty resultText makes showResult schedule the delayed icon update.
            resultText = pendingNotification;

            if (bigIcon > 0)
                bigResultIcon = bigIcon;

            if (smallIcon > 0)
                smallResultIcon = smallIcon;
        }
    }

    /**
     * Sets the current view state of this view. Animates the progress if needed.
     *
     * @param state Current new state.
     */
    public void setViewState(int state) {
        // Views outside this layout are cached once found; while missing they are looked up again
        // on each call.
        if (footerDarker == null) {
            footerDarker = ((Activity) context).findViewById(R.id.relLayout_footer_darker);
        }

        if (helperView == null) {
            helperView = ((Activity) context).findViewById(R.id.imageView_list_animation_helper);
        }

        if (listContainer == null) {
            listContainer = (AnimRelativeLayout) ((Activity) context).findViewById(R.id.animRelLayout_list_container);
        }

        // State 0 hides all, 1 shows the small button, 2 starts progress, 3 shows the big result;
        // other values change no visibility.
        if (smallLayout != null && progressLayout != null && bigLayout != null) {
            switch (state) {
                case 0:
                    smallLayout.setVisibility(GONE);
                    progressLayout.setVisibility(GONE);
                    bigLayout.setVisibility(GONE);
                    break;
                case 1:
                    // Keeps a running progress or result animation from being hidden by a request
                    // for the small button.
                    if (!progressStarted && !progressFinishing && !resultPending) {
                        smallLayout.setVisibility(VISIBLE);
                        progressLayout.setVisibility(GONE);
                        bigLayout.setVisibility(GONE);
                    }
                    break;
                case 2:
                    stopped = false;
                    smallLayout.setVisibility(GONE);
                    progressLayout.setVisibility(VISIBLE);
                    bigLayout.setVisibility(GONE);

                    if (statusListener != null)
                        statusListener.updateStatus(ActionState.NOTHING);

                    // Progress restarts from zero: counter, stored percent and foreground height
                    // are reset before the layout grows back.
                    setPercentageText(0);
                    progressPercent = 0.0;
                    setViewHeight(progressForeground, 0);
                    setViewHeight(progressLayout, overheadHeight);

                    // Grows from 30% to full height; e.g. an overheadHeight of 200 px animates 60
                    // to 200. Its end starts the progress fill through onAnimationEnd.
                    animateOvershoot(progressLayout, 0.3f, 400, 0, true);

                    if (helperView != null) {
                        // Dims the list to half alpha after 500 ms; a fade-out only marks
                        // helperHidePending.
                        animateAlpha(helperView, 1, 0.5f, 400, 500);
                    }

                    if (footerDarker != null) {
                        footerDarker.setVisibility(VISIBLE);
                    }

                    break;
                case 3:
                    smallLayout.setVisibility(GONE);
                    progressLayout.setVisibility(GONE);
                    bigLayout.setVisibility(VISIBLE);

                    setViewHeight(bigLayout, overheadHeight);
                    showResult();
                    break;
            }
        }
    }

    /**
     * Implementing animation listener to swap in the list snapshot when a tracked animation starts.
     *
     * @param animation Currently started animation.
     */
    @Override public void onAnimationStart(Animator animation) {
        // Show the list snapshot instead of the live list while the animations run.
        if ((resultPending || progressStarted || helperShowPending || helperHidePending) && helperShown)
            setHelperVisible(false);
    }

    /**
     * Implementing animation listener to continue the progress or finish the result animation.
     *
     * @param animation Currently finished animation.
     */
    @Override public void onAnimationEnd(Animator animation) {
        // Only the overshoot and progress height animators report here; the percent and alpha
        // animators do not have this view as listener.
        if (!stopped)
            if (progressStarted && !progressFinishing) {
                // First end after the grow: reset the fill and begin a new progress run, which
                // sets progressFinishing.
                setViewHeight(progressForeground, 0);
                animateProgress(progressForeground, true, overheadHeight);
            } else if (progressStarted && progressFinishing) {
                // finishPending is set when a step starts at 100%, so the result shows after that
                // final step ends.
                if (finishPending) {
                    // State 3 is entered before the flags clear; it does not check them.
                    setViewState(3);
                    progressStarted = false;
                    progressFinishing = false;
                    finishPending = false;

                    if (actionCallback != null) {
                        actionCallback.post("ProgressAnimationFinished");
                    }
                } else {
                    // Each further step gets fresh animators; listeners are removed so the dropped
                    // ones stop updating the view.
                    if (heightAnimator != null && percentAnimator != null) {
                        heightAnimator.removeAllListeners();
                        heightAnimator.removeAllUpdateListeners();
                        heightAnimator = null;

                        percentAnimator.removeAllListeners();
                        percentAnimator.removeAllUpdateListeners();
                        percentAnimator = null;
                    }

                    animateProgress(progressForeground, false, overheadHeight);
                }
            } else if (resultPending) {
                // Cleared before setViewState(1), whose guard would otherwise keep the small
                // button hidden.
                resultPending = false;
                setStatus(ActionState.GOOD);
                setViewState(1);

                if (actionCallback != null) {
                    actionCallback.post("AnimationFinished");
                }

                if (helperView != null) {
                    // Fading back to full alpha restores the live list when it ends, through
                    // HelperAnimationListener.
                    animateAlpha(helperView, 0.5f, 1, 300, 0);
                }
            }
    }

    @Override public void onAnimationCancel(Animator animation) {

    }

    @Override public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Switches between the live list (true) and its bitmap snapshot in the helper view (false).
     *
     * @param visible True to show the live list, false to show the snapshot.
     */
    void setHelperVisible(boolean visible) {
        // Does nothing until the helper, footer and list container have all been found.
        if (helperView != null && footerDarker != null && listContainer != null) {
            helperShown = visible;

            if (visible) {
                helperView.setAlpha(1);
                helperView.setVisibility(GONE);
                listContainer.setVisibility(VISIBLE);
            } else {
                // Only one snapshot bitmap is kept; the previous one is recycled before a new
                // capture.
                if (snapshot != null)
                    snapshot.recycle();

                snapshot = listContainer.captureBitmap();

                // If capture returns null, the helper drops the earlier image, which is recycled.
                if (snapshot != null) {
                    ((ImageView) helperView).setImageBitmap(snapshot);
                } else {
                    ((ImageView) helperView).setImageBitmap(null);
                }

                helperView.setVisibility(VISIBLE);
                listContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Set the height of the view.
     *
     * @param view       View to set height to.
     * @param viewHeight New height.
     */
    private void setViewHeight(View view, int viewHeight) {
        if (view != null) {
            // Changes the existing layout params in place, so the view must already have params;
            // setLayoutParams applies the new height.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = viewHeight;
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets the text for the progress percentage counter.
     *
     * @param newValue New percentage value.
     */
    final void setPercentageText(int newValue) {
        if (progressPercentageText != null) {
            progressPercentageText.setText(Integer.toString(newValue));
        }
    }

    /**
     * Animates the view height with overshoot between its current height and a scaled height.
     *
     * @param view     Animated view.
     * @param factor   Factor for the scaled height.
     * @param duration Animation duration.
     * @param delay    Animation delay in msecs.
     * @param reverse  True to grow from the scaled height, false to shrink to it.
     */
    private void animateOvershoot(View view, float factor, int duration, int delay, boolean reverse) {
        // In reverse the grow marks progressStarted, otherwise the shrink marks resultPending;
        // that flag decides what onAnimationEnd does next.
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            ValueAnimator overshootAnimator = null;

            if (overshootAnimator == null) {
                overshootAnimator = ValueAnimator.ofFloat(params.height, params.height);
                overshootAnimator.setInterpolator(new OvershootInterpolator());
                overshootAnimator.addListener(this);
                overshootAnimator.addUpdateListener(new HeightAnimatorListener(this, params, view));
            }

            if (reverse) {
                // e.g. height 200 and factor 0.3: reverse animates 60 to 200, the other way 200 to
                // 60.
                overshootAnimator.setFloatValues(params.height * factor, params.height);
                progressStarted = true;
            } else {
                overshootAnimator.setFloatValues(params.height, params.height * factor);
                resultPending = true;
            }

            overshootAnimator.setDuration(duration);
            overshootAnimator.setStartDelay(delay);
            overshootAnimator.start();
        }
    }

    /**
     * Animates the progress height and percentage number linearly towards the next progress step.
     *
     * @param view           Animated view.
     * @param reset          True to start a new progress run, false to continue it.
     * @param targetProgress Full progress height in pixels.
     */
    private void animateProgress(View view, boolean reset, int targetProgress) {
        // reset true starts a run and sets progressFinishing, so later ends continue with
        // reset false; progressPercent must be set beforehand.
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if (heightAnimator == null) {
                heightAnimator = ValueAnimator.ofFloat(params.height, params.height);
                heightAnimator.setInterpolator(new LinearInterpolator());
                heightAnimator.addListener(this);
                heightAnimator.addUpdateListener(new LinearHeightListener(this, params, view));
            }

            if (percentAnimator == null) {
                percentAnimator = ValueAnimator.ofInt(0, 100);
                percentAnimator.setInterpolator(new LinearInterpolator());
                percentAnimator.addUpdateListener(new PercentageUpdateListener(this));
            }

            double previous;
            double last;
            int millis;
            int newProgress;

            if (reset) {
                progressFinishing = true;
                startHeight = params.height;
                // One percent of the full height; e.g. 200 px gives 2 px per percent, so a last
                // value of 40 gives a fill of 80 px.
                progressStep = targetProgress / 100.0f;
                newProgress = startHeight;
                currentHeight = newProgress;
                progressCalc = new ThrottleController();
                // fastMode is handed to the controller as its paused state.
                progressCalc.setPaused(fastMode);
                progressCalc.update(reset, progressPercent);
                previous = 0;
                last = progressCalc.getLastValue();
                // The controller's current step is this step's duration in ms.
                millis = (int) progressCalc.getCurrentStep();
                newProgress = (int) (progressStep * last);
            } else {
                progressCalc.update(false, progressPercent);
                previous = progressCalc.getPreviousValue();
                last = progressCalc.getLastValue();
                millis = (int) progressCalc.getCurrentStep();
                newProgress = (int) (progressStep * last);

                if (progressPercent >= 100.0) {
                    finishPending = true;
                }
            }

            // A non-positive duration falls back to the controller's minimum step.
            if (millis <= 0) {
                if (progressCalc != null)
                    millis = (int) progressCalc.getMinStep();
                else
                    millis = 500;
            }

            // Without the percentage text nothing starts, so no end callback continues the chain;
            // currentHeight still advances.
            if (progressPercentageText != null) {
                heightAnimator.setFloatValues(currentHeight, newProgress);
                heightAnimator.setDuration(millis);
                heightAnimator.start();

                // Counter runs from the rounded previous value to the rounded last value in the
                // same time as the fill; a run's first step counts from 0.
                percentAnimator.setIntValues(Math.round((float) previous), Math.round((float) last));
                percentAnimator.setDuration(millis);
                percentAnimator.start();
            }

            // The next step starts its height from here.
            currentHeight = newProgress;
        }
    }

    /**
     * Shows the big result icon and schedules the shrinking of the big layout.
     */
    private void showResult() {
        ImageView bigIcon = (ImageView) findViewById(R.id.imageView_big_icon);

        // With a pending result text, the check icon shows first, the result icon and text follow
        // after 5 s and the layout shrinks after 10 s; without it the shrink comes after 5 s.
        if (!resultText.isEmpty()) {
            if (bigIcon != null) {
                bigIcon.setImageDrawable(ContextCompat.getDrawable(TelrodorApp.getApplication(), R.drawable.check_big));
            }

            // The scheduler runs on its own thread, so the task posts the UI change back through
            // uiHandler, which belongs to the thread that created the view.
            scheduler.schedule(new IconUpdateTask(this, bigIcon), 5000, TimeUnit.MILLISECONDS);
            // The shrink sets resultPending; its end returns the view to the small state with a
            // GOOD status.
            animateOvershoot(bigLayout, 0.3f, 400, 10000, false);
        } else {
            if (bigIcon != null) {
                bigIcon.setImageDrawable(ContextCompat.getDrawable(TelrodorApp.getApplication(), R.drawable.check_big));
            }

            animateOvershoot(bigLayout, 0.3f, 400, 5000, false);
        }

        if (actionCallback != null) {
            // Posted right away, not when the result animations end.
            actionCallback.post("ColorAnimationFinished");
        }
    }

    /**
     * Animates the alpha of a view linearly from one value to another.
     *
     * @param view     Animated view.
     * @param from     Initial alpha.
     * @param to       Final alpha.
     * @param duration Animation duration.
     * @param delay    Animation delay in milliseconds.
     */
    private void animateAlpha(View view, float from, float to, int duration, int delay) {
        if (view != null) {
            ValueAnimator alphaAnimator = null;

            if (alphaAnimator == null) {
                alphaAnimator = ValueAnimator.ofFloat(from, to);
                alphaAnimator.setInterpolator(new LinearInterpolator());
                alphaAnimator.addUpdateListener(new AlphaUpdateListener(this, view));
            } else
                alphaAnimator.setFloatValues(from, to);

            // Fading in restores the live list when the animation ends.
            if (to > from) {
                // Only a fade-in gets this listener; its end restores the live list.
                helperShowPending = true;
                alphaAnimator.addListener(new HelperAnimationListener(this, view));
            } else
                helperHidePending = true;

            alphaAnimator.setDuration(duration);
            alphaAnimator.setStartDelay(delay);
            alphaAnimator.start();
        }
    }
}
