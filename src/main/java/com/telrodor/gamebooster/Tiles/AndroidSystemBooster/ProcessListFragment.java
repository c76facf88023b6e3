/*
 * Shows the processes a CleanerTile controller reports, lets the user pick and sort them, runs the
 * clean and then reports what it freed. The controller comes in through setController. canLoad and
 * loadProcesses build the card adapter and sort spinner once and re-sort on later loads,
 * onItemSelected moves the position counter, and startCleaning locks the controller and starts the
 * cleanup. Progress arrives in onDataReceived and the finished CleanRequest in onDataUpdate, which
 * builds the freed-memory and battery-time texts. The flags animating, resultShown, runningClean
 * and spinnerBusy are shared with AnimationEndListener and SortSpinnerListener, which reset or
 * check them.
 */
package com.telrodor.gamebooster.Tiles.AndroidSystemBooster;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.telrodor.gamebooster.BoostMode;
import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.BaseListFragment;
import com.telrodor.gamebooster.GUI.ButtonView;
import com.telrodor.gamebooster.GUI.CardAdapter;
import com.telrodor.gamebooster.GUI.FragmentType;
import com.telrodor.gamebooster.GUI.OverheadActionView;
import com.telrodor.gamebooster.GUI.ParcelableObject;
import com.telrodor.gamebooster.GUI.PopUpManager;
import com.telrodor.gamebooster.GUI.PopUpSlot;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.GUI.SortOrder;
import com.telrodor.gamebooster.MainActivity;
import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.Tiles.CleanRequest;
import com.telrodor.gamebooster.Tiles.CleanType;
import com.telrodor.gamebooster.Tiles.CleanerTile;
import com.telrodor.gamebooster.Tiles.Grade;
import com.telrodor.gamebooster.Tiles.ProgressUpdate;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SizeFormatter;
import com.telrodor.gamebooster.database.TimeFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ProcessListFragment extends BaseListFragment {
    /**
     * Installed on the sort spinner in loadProcesses; it calls back into setSortMode and
     * applySort.
     */
    public AdapterView.OnItemSelectedListener sortSpinnerListener;
    /**
     * Starts true. onItemSelected keeps it true only while position equals the adapter count, and
     * while it is true loadProcesses resets position to the full list size on each reload.
     */
    protected boolean allSelected;
    protected CleanerTile cleanerTile;
    /**
     * The controller's memory reading, taken by startCleaning just before the cleanup starts and
     * compared in onDataUpdate with the reading afterwards.
     */
    protected long memoryBefore;
    /**
     * Created in onCreateView only while the fragment has an activity, so it can stay null.
     */
    PopUpManager popup;
    /**
     * Set by onDataUpdate and cleared by AnimationEndListener. While it is true, loadProcesses
     * leaves the list alone and onPageChanged can clear it.
     */
    boolean resultShown;
    // The clean animation's own flag, apart from BaseFragment's transition flag.
    boolean animating;
    /**
     * Set at the start of startCleaning. While it is true, startCleaning and the sort spinner do
     * nothing.
     */
    boolean runningClean;
    /**
     * Raised by SortSpinnerListener for the length of one sort, so that startCleaning refuses to
     * begin during it.
     */
    boolean spinnerBusy;

    /**
     * Sets the base fragment's identity fields: type, layout, and the names used in tracking
     * events.
     */
    public ProcessListFragment() {
        this.cleanerTile = null;
        this.allSelected = true;
        this.memoryBefore = 0;
        this.resultShown = false;
        this.popup = null;
        this.sortSpinnerListener = new SortSpinnerListener(this);

        this.fragmentType = FragmentType.SYSTEMBOOSTERLIST;
        this.layoutId = R.layout.fragment_detaillist;
        this.fragmentName = "ProcessList";
        this.screenName = "SystemBooster";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts with an empty no-result text and no result shown.
        this.setNoResultText("");
        this.resultShown = false;
        Activity act = this.getActivity();
        if (act != null) {
            // The rating popup is built from the popup layout with these six slots.
            // AnimationEndListener later fills the header-middle and content-top-middle slots.
            this.popup = new PopUpManager(act, R.id.relLayout_popup_container, R.layout.popup_rating_dialog, this.callbackHandler, new ArrayList(Arrays.asList(new PopUpSlot[]{PopUpSlot.POPUP_HEADERLEFT, PopUpSlot.POPUP_HEADERMIDDLE, PopUpSlot.POPUP_HEADERRIGHT, PopUpSlot.POPUP_CONTENTTOP, PopUpSlot.POPUP_CONTENTTOPMIDDLE, PopUpSlot.POPUP_CONTENTBOTTOM1})));
        }

        // After a start from the notification, the result shows at once instead of the list.
        if (this.listener != null && this.listener.isNotificationStart()) {
            // Notification text replaces the empty no-result text only when it is non-empty.
            if (!this.listener.getNotificationText().isEmpty()) {
                this.setNoResultText(this.listener.getNotificationText());
            }

            this.showResult();
        }

        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.cleanerTile != null) {
            // Sets the controller's poll delay to 500 on every return to the page.
            this.cleanerTile.setPollDelay(500);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.cleanerTile != null) {
            // Releases the PROCESSLIST lock that startCleaning takes through markLocked, so a
            // paused page does not keep the controller locked.
            this.cleanerTile.unlock(CleanType.PROCESSLIST);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.popup != null) {
            // Hides the rating popup, if onCreateView created one.
            this.popup.setVisible(false);
        }

    }

    @Override
    public void onFragmentTypeChanged(FragmentType type) {
        if (this.cleanerTile != null) {
            // While the clean animation runs, type changes are not passed on and the alternate
            // check is not switched on.
            if (!this.animating) {
                if (this.resultShown) {
                    super.onFragmentTypeChanged(type);
                } else {
                    // Before a result is shown, a type change is passed on only if there are
                    // remaining items and memory used above 0, or a finished scan found nothing.
                    int items = this.cleanerTile.getRemaining();
                    long memoryUsed = this.cleanerTile.getMemoryUsed();
                    // For example, 3 remaining items with memory used 500 passes, and 0 items
                    // passes only once the short list is ready. 3 items with 0 memory used is held
                    // back.
                    if (items > 0 && memoryUsed > 0L || items == 0 && this.cleanerTile.isShortListReadyFor(CleanType.PROCESSLIST)) {
                        super.onFragmentTypeChanged(type);
                    }
                }
            }

            // Only once a list has arrived, so that the first scan stays a full one with labels.
            if (!this.animating && !this.resultShown && this.cleanerTile.isShortListReadyFor(CleanType.PROCESSLIST)) {
                this.cleanerTile.setUseAlternateCheck(true);
            }
        }

    }

    @Override
    public boolean supportsStatusTile() {
        // True only when the short list is ready and not yet scanned; in that case the button
        // texts are also refreshed through onPageChanged.
        if (this.cleanerTile != null && this.cleanerTile.isShortListReadyFor(CleanType.PROCESSLIST) && !this.cleanerTile.isScannedFor(CleanType.PROCESSLIST)) {
            this.onPageChanged();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDataReceived(Object data) {
        ProgressUpdate value = (ProgressUpdate) data;
        // A null update or a missing action view is ignored; otherwise the update's progress
        // drives the action view.
        if (value != null && this.actionView != null) {
            this.actionView.setProgressPercent(value.getProgress());
        }

    }

    @Override
    public void onDataUpdate(Object data) {
        // Marks the result as shown first, so list reloads stop, and then restarts the
        // controller's monitoring and refresh.
        this.resultShown = true;
        if (this.cleanerTile != null) {
            this.cleanerTile.startMonitor();
            this.cleanerTile.requestRefresh();
        }

        // These defaults are used when data is null or no battery estimate is made: the first
        // state text and the result17 text.
        String state = this.getResources().getString(R.string.textView_overhead_state1);
        String result = this.getResources().getString(R.string.textView_overhead_result17);
        CleanRequest request = (CleanRequest) data;
        if (request != null) {
            long freed = 0L;
            if (this.cleanerTile != null) {
                long memoryAfter = this.cleanerTile.getMemoryUsed();
                // Positive only if getMemoryUsed dropped since startCleaning recorded memoryBefore,
                // e.g. 800 then 500 gives 300 bytes to report.
                freed = this.memoryBefore - memoryAfter;
                // The battery samples are read before refresh() is called, so the estimate uses
                // their values from before that call.
                if (!this.cleanerTile.isReady()) {
                    float baseLevel = this.cleanerTile.getBaseBatteryLevel();
                    long baseTime = this.cleanerTile.getBaseTime();
                    float batteryLevel = this.cleanerTile.getBatteryLevel();
                    long sampleTime = this.cleanerTile.getLastSampleTime();
                    float freedPercent = this.cleanerTile.getTotalFreed();
                    float restoredPercent = this.cleanerTile.getTotalRestored();
                    this.cleanerTile.refresh();
                    // All six readings must be positive; otherwise result keeps its default text.
                    if (baseLevel > 0.0F && baseTime > 0L && batteryLevel > 0.0F && sampleTime > 0L && freedPercent > 0.0F && restoredPercent > 0.0F) {
                        float levelDrop = baseLevel - batteryLevel;
                        // A drop of 2 points or less gives no estimate and leaves the default
                        // result.
                        if (levelDrop > 2.0F) {
                            // Absolute difference, e.g. sampleTime 1000 and baseTime 400 give 600
                            // either way round.
                            long elapsed = sampleTime - baseTime;
                            if (elapsed < 0L) {
                                elapsed = baseTime - sampleTime;
                            }

                            float saved;
                            // Falls back to 1 when freedPercent does not exceed restoredPercent.
                            if (freedPercent - restoredPercent <= 0.0F) {
                                saved = 1.0F;
                            } else {
                                saved = freedPercent - restoredPercent;
                            }

                            // Multiplying then dividing by levelDrop and 100 leaves saved as it
                            // was, apart from float rounding.
                            saved = saved * levelDrop / 100.0F * 100.0F / levelDrop;
                            // Elapsed time per point of battery level lost.
                            float msPerPercent = elapsed / levelDrop;
                            // Example: baseLevel 10 and batteryLevel 5 give levelDrop 5. With
                            // elapsed 600 and saved 2, msPerPercent is 120, and 5 * 2 / 100 * 120 =
                            // 12, well below the threshold.
                            batteryLevel = batteryLevel * saved / 100.0F;
                            batteryLevel *= msPerPercent;
                            // only report a gain above ten minutes, capped by a random 24 to 29 hours
                            if (batteryLevel > 600000.0F) {
                                float gain = batteryLevel;
                                // In milliseconds, which is how formatMillis reads the gain,
                                // 1.08E8 is 30 hours. nextInt(6) + 24 gives a whole number of
                                // hours from 24 to 29; for example, 27 hours become 97,200,000.
                                if (batteryLevel > 1.08E8F) {
                                    gain = (new Random()).nextInt(6) + 24;
                                    gain = gain * 60.0F * 60.0F * 1000.0F;
                                }

                                TimeFormatter time = new TimeFormatter(2);
                                String timeText = time.formatMillis(gain);
                                // Going through Float.toString rounds the printed float value, e.g.
                                // 2.5 gives 3.
                                BigDecimal savedRounded = (new BigDecimal(Float.toString(saved))).setScale(0, BigDecimal.ROUND_HALF_UP);
                                // result16 takes the rounded saved value and the formatted time.
                                result = String.format(this.getResources().getString(R.string.textView_overhead_result16), new Object[]{savedRounded.toString(), timeText});
                            } else {
                                result = this.getResources().getString(R.string.textView_overhead_result17);
                            }
                        }
                    }
                }

                // Usage counters are reset after every request, whether or not an estimate was
                // made.
                this.cleanerTile.resetUsage();
            }

            // Both freed memory and the cleaned count must be positive. Otherwise the no-result
            // text is cleared and the notification goes out with an empty message.
            if (freed > 0L && request.getCleaned() > 0) {
                SizeFormatter size = new SizeFormatter(freed, 1, 1024);
                // One cleaned item uses the singular text with the size only. For example, 4 items
                // and 300 freed fill the plural text with "4" and the formatted 300.
                if (request.getCleaned() == 1) {
                    state = String.format(this.getResources().getString(R.string.textView_overhead_result1), new Object[]{size.getFormatted()});
                } else {
                    state = String.format(this.getResources().getString(R.string.textView_overhead_result2), new Object[]{Integer.toString(request.getCleaned()), size.getFormatted()});
                }

                this.setNoResultText(state);
                MainActivity.showNotification(this.getResources().getString(R.string.app_name), this.getResources().getString(R.string.textView_overhead_state1), state);
            } else {
                state = this.getResources().getString(R.string.textView_overhead_state1);
                this.setNoResultText("");
                MainActivity.showNotification(this.getResources().getString(R.string.app_name), this.getResources().getString(R.string.textView_overhead_state1), "");
            }
        }

        // Hands both texts and the battery images to startLoading and then empties the adapter;
        // this also runs for null data.
        this.startLoading(state, result, R.drawable.battery_check_big, R.drawable.battery_check);
        if (this.adapter != null) {
            this.adapter.clear();
        }

    }

    @Override
    public void onEvent(String key, Object value) {
        // The base class sees every event before the keys handled here.
        super.onEvent(key, value);
        if (key.equals("AnimationFinished")) {
            // The rating check reports back to AnimationEndListener, which may set up the rating
            // popup and then clears animating and resultShown.
            DeviceUtils.scheduleRatingCheck(new AnimationEndListener(this), TelrodorApp.getApplication(), BoostMode.BOOST);
        } else if (key.equals("ClickPopUpItem") && value.equals("2130903084_2131558605")) {
            // value is the popup layout id and the clicked item id
            if (this.popup != null) {
                this.popup.setVisible(false);
            }

            // Closing the popup is tracked as an event.
            BaseActivity.trackEvent(true, "SystemTracking", "Close_RatingPopUp", null);
        }

    }

    @Override
    public void initViews() {
        // The action view is set up before super.initViews() runs.
        this.actionView = (OverheadActionView) this.rootView.findViewById(R.id.overHeadAction_state);
        if (this.actionView != null) {
            this.actionView.setName(this.rootView.getResources().getString(R.string.textView_overhead_action_type1));
            this.actionView.setStatusListener(this.listener);
            this.actionView.setActionCallback(this.callbackHandler);
            this.actionView.setViewState(1);
        }

        super.initViews();
    }

    @Override
    public boolean startCleaning() {
        boolean result = false;
        // A call while a clean or a sort is running returns false and changes nothing.
        if (!this.runningClean && !this.spinnerBusy) {
            result = true;
            this.runningClean = true;
            this.animating = true;
            // markLocked is checked last, so the lock is tried only when there is a controller, a
            // non-empty list and a position above 0.
            if (this.cleanerTile != null && this.items != null && this.items.size() > 0 && this.position > 0 && this.cleanerTile.markLocked(CleanType.PROCESSLIST)) {
                this.tileStatus = Grade.NORMAL;
                this.setActionViewProgress(2);
                this.memoryBefore = this.cleanerTile.getMemoryUsed();
                this.cleanerTile.setShortProcessSuspended(true);
                // A position equal to the list size passes true to startCleanup, and any smaller
                // position passes false. For example, 5 of 5 passes true and 3 of 5 passes false.
                if (this.position == this.items.size()) {
                    this.cleanerTile.startCleanup(CleanType.PROCESSLIST, true, "");
                } else {
                    this.cleanerTile.startCleanup(CleanType.PROCESSLIST, false, "");
                }
            } else {
                if (this.cleanerTile != null) {
                    // On refusal, the short-process suspension is lifted and both flags are
                    // dropped again, so a later call can try.
                    this.cleanerTile.setShortProcessSuspended(false);
                }

                this.runningClean = false;
                this.animating = false;
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onItemSelected(View view, int position) {
        // Positions outside the adapter's range and null items are ignored.
        if (this.adapter != null && this.adapter.getCount() > position && position >= 0) {
            ParcelableObject value = (ParcelableObject) this.adapter.getItem(position);
            if (value != null) {
                // Both calls take the inverse of the item's current enabled state.
                this.moveIndex(!value.isEnabled());
                ((CardAdapter) this.adapter).setItemSelected(position, view, !value.isEnabled());
                // allSelected turns false once position differs from the count and back to true
                // when it equals it. For example, with 5 cards, position 4 gives false and 5 gives
                // true.
                if (this.allSelected && this.position != this.adapter.getCount()) {
                    this.allSelected = false;
                } else if (this.position == this.adapter.getCount()) {
                    this.allSelected = true;
                }
            }
        }

    }

    @Override
    protected boolean canLoad() {
        boolean result = false;
        // cleanerTile is used without a null check here, so setController must have run first.
        // Loading happens only when the short list is ready, not yet scanned and no animation is
        // running, and onPageChanged runs either way.
        if (this.cleanerTile.isShortListReadyFor(CleanType.PROCESSLIST) && !this.cleanerTile.isScannedFor(CleanType.PROCESSLIST) && !this.animating) {
            this.loadProcesses();
            result = true;
        }

        this.onPageChanged();
        return result;
    }

    public void setController(CleanerTile tile) {
        // Sets the controller that every other method reads; until then, most of them skip their
        // controller work.
        this.cleanerTile = tile;
    }

    private void loadProcesses() {
        if (this.cleanerTile != null) {
            // Each call takes the list from the controller and replaces items with it.
            this.items = this.cleanerTile.getProcessList(CleanType.PROCESSLIST);
            if (this.items != null) {
                if (this.actionView != null) {
                    this.actionView.setResultTexts(this.rootView.getResources().getString(R.string.textView_overhead_state1), this.rootView.getResources().getString(R.string.textView_overhead_state2), this.rootView.getResources().getString(R.string.textView_overhead_state3));
                }

                if (this.statusProvider != null) {
                    this.updateOverheadState();
                    // The grade computed by updateOverheadState is passed to the status provider
                    // for this page.
                    this.statusProvider.setState(FragmentType.SYSTEMBOOSTERLIST, this.tileStatus);
                }

                Activity act = this.getActivity();
                // Nothing is shown while detached, for an empty list, during the animation or
                // while a result is shown.
                if (act != null && this.items.size() > 0 && !this.animating && !this.resultShown) {
                    if (this.adapter == null) {
                        // On the first load, position counts every item, and each item's enabled
                        // flag is cleared before the adapter is built from a new list holding
                        // them.
                        this.position = this.items.size();
                        Iterator iterator = this.items.iterator();

                        while (iterator.hasNext()) {
                            ParcelableObject item = (ParcelableObject) iterator.next();
                            if (item != null && item.isEnabled()) {
                                item.setEnabled(false);
                            }
                        }

                        this.adapter = new ProcessListAdapter(act, new ArrayList(this.items));
                        // Sort mode 4 is RAMDOWN, and the spinner below is set to index 4 to
                        // match.
                        this.setSortMode(4);
                        this.applySort();
                        // The five labels are in the order of setSortMode's cases 0 to 4, because
                        // the spinner passes its index to setSortMode.
                        List sortLabels = new ArrayList();
                        sortLabels.add(this.getResources().getString(R.string.spinner_android_cleaner_popup_sortvalue1));
                        sortLabels.add(this.getResources().getString(R.string.spinner_android_cleaner_popup_sortvalue2));
                        sortLabels.add(this.getResources().getString(R.string.spinner_android_cleaner_popup_sortvalue25));
                        sortLabels.add(this.getResources().getString(R.string.spinner_android_cleaner_popup_sortvalue27));
                        sortLabels.add(this.getResources().getString(R.string.spinner_android_cleaner_popup_sortvalue29));
                        Spinner sortSpinner = (Spinner) this.rootView.findViewById(R.id.spinner_sort);
                        if (sortSpinner != null) {
                            sortSpinner.setAdapter(new ArrayAdapter(act, android.R.layout.simple_spinner_item, sortLabels));
                            // The selection is set before the listener is attached.
                            sortSpinner.setSelection(4);
                            sortSpinner.setOnItemSelectedListener(this.sortSpinnerListener);
                        }
                        this.bindList(this.adapter);
                    } else {
                        // Later loads keep the adapter and only re-sort. position is reset to the
                        // full size only when everything was selected.
                        if (this.allSelected) {
                            this.position = this.items.size();
                        }

                        this.applySort();
                    }
                }
            }
        }

    }

    private void updateOverheadState() {
        if (this.cleanerTile != null) {
            long memoryPercent = this.cleanerTile.getMemoryPercent();
            // Truncated, e.g. a scaled memory percent of 30 gives level 9, which grades NORMAL.
            // Values below about 29.97 grade GOOD and 66.6 or more grade BAD.
            int level = (int) (this.cleanerTile.scaleByElapsedMinutes((int) memoryPercent) / 3.33F);
            // Without a listener, tileStatus keeps its previous grade.
            if (this.listener != null) {
                if (level <= 8) {
                    this.tileStatus = Grade.GOOD;
                } else if (level <= 19) {
                    this.tileStatus = Grade.NORMAL;
                } else {
                    this.tileStatus = Grade.BAD;
                }
            }
        }

    }

    void setSortMode(int position) {
        // Spinner indices other than 0 to 4 leave sortOrder unchanged, and only the descending
        // orders for battery, CPU and RAM can be chosen here.
        switch (position) {
            case 0:
                this.sortOrder = SortOrder.NAMEUP;
                break;
            case 1:
                this.sortOrder = SortOrder.NAMEDOWN;
                break;
            case 2:
                this.sortOrder = SortOrder.AKKUDOWN;
                break;
            case 3:
                this.sortOrder = SortOrder.CPUDOWN;
                break;
            case 4:
                this.sortOrder = SortOrder.RAMDOWN;
        }

    }

    final void applySort() {
        if (this.cleanerTile != null) {
            // No sort runs while the controller is busy or paused. Skip is raised only around
            // the sort itself.
            if (this.cleanerTile.isBusy()) {
                return;
            }

            if (this.cleanerTile.isPaused()) {
                return;
            }

            this.cleanerTile.setSkip(true);
        }

        if (this.adapter != null) {
            ProcessListAdapter processAdapter = (ProcessListAdapter) this.adapter;
            // AKKU orders sort by the first value, CPU by the second and RAM by the third. The
            // boolean is true for the UP orders.
            switch (this.sortOrder) {
                case NAMEUP:
                    processAdapter.sortItems(true, this.items);
                    break;
                case NAMEDOWN:
                    processAdapter.sortItems(false, this.items);
                    break;
                case AKKUUP:
                    processAdapter.sortByFirstValue(true, this.items);
                    break;
                case AKKUDOWN:
                    processAdapter.sortByFirstValue(false, this.items);
                    break;
                case CPUUP:
                    processAdapter.sortBySecondValue(true, this.items);
                    break;
                case CPUDOWN:
                    processAdapter.sortBySecondValue(false, this.items);
                    break;
                case RAMUP:
                    processAdapter.sortByThirdValue(true, this.items);
                    break;
                case RAMDOWN:
                    processAdapter.sortByThirdValue(false, this.items);
            }

            // The extremes are highlighted again after every sort.
            processAdapter.highlightExtremes(this.items);
        }

        if (this.cleanerTile != null) {
            this.cleanerTile.setSkip(false);
        }

    }

    private void showResult() {
        // A shown result always grades the page GOOD and reports that grade to the status
        // provider.
        this.tileStatus = Grade.GOOD;
        if (this.statusProvider != null) {
            this.statusProvider.setState(FragmentType.SYSTEMBOOSTERLIST, this.tileStatus);
        }

        if (this.actionView != null) {
            this.actionView.setResultTexts(this.rootView.getResources().getString(R.string.textView_overhead_state1), this.rootView.getResources().getString(R.string.textView_overhead_state2), this.rootView.getResources().getString(R.string.textView_overhead_state3));
        }

        this.updateActionViewStatus();
        // setViewState(false) and onPageChanged then refresh the views and the button for the
        // result.
        this.setViewState(false);
        this.onPageChanged();
    }

    @Override
    protected void onPageChanged() {
        // When everything was selected and a result is shown, the cards are cleared so that the
        // empty-list branch below applies.
        if (this.allSelected && this.resultShown && this.adapter != null && this.adapter.getCount() > 0) {
            this.adapter.clear();
        }

        ButtonView button = (ButtonView) this.rootView.findViewById(R.id.buttonview_action_button);
        if (button != null && this.adapter != null) {
            // Button texts depend on position. With no cards the no-result view shows; 0 uses the
            // default texts; all cards use cleanall3 with the count; 1 uses cleanall1; any other
            // count uses cleanall2 with the count, so 3 of 7 gives cleanall2 with "3".
            if (this.adapter.getCount() == 0) {
                this.setNoResultVisible(true);
                this.setButtonTexts();
            } else if (this.position == 0) {
                this.setButtonTexts();
            } else if (this.position == this.adapter.getCount()) {
                button.setText(this.rootView.getResources().getString(R.string.button_processlist_cleanall));
                button.setDetailText(String.format(this.rootView.getResources().getString(R.string.button_processlist_cleanall3), new Object[]{Integer.toString(this.position)}));
            } else if (this.position == 1) {
                button.setText(this.rootView.getResources().getString(R.string.button_processlist_cleanall));
                button.setDetailText(this.rootView.getResources().getString(R.string.button_processlist_cleanall1));
            } else {
                button.setText(this.rootView.getResources().getString(R.string.button_processlist_cleanall));
                button.setDetailText(String.format(this.rootView.getResources().getString(R.string.button_processlist_cleanall2), new Object[]{Integer.toString(this.position)}));
            }
        } else {
            // Without a button or an adapter, only the default texts are set.
            this.setButtonTexts();
        }

    }
}
