/*
 * Drives the process list screen end to end under Robolectric, plus two checks on the adapter
 * alone. Most tests launch the main activity through AppRun with a set of fake running apps and
 * dismiss the what's-new popup. They then poll the ListView's child rows until their labels reach
 * an expected order, and only after that read texts, colours and the action button. Device.runApps
 * feeds a new set of apps into the running activity as the next scan. The status-grade test sets
 * the device's total memory before each scan so that one app hits a chosen percent, and the last
 * tests build a ProcessListAdapter on a bare Activity and read its items directly.
 */
package com.telrodor.gamebooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrodor.gamebooster.GUI.ButtonView;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ParcelableProcessObject;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessListAdapter;
import com.telrodor.gamebooster.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The process list, its sort spinner, row selection and the status grade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ProcessListTest {
    private static final String ALPHA = "com.example.alpha";
    private static final String BRAVO = "com.example.bravo";
    private static final String CHARLIE = "com.example.charlie";
    // Each app's label is its package name: the list shows process names until a full scan loads labels.
    private static final String[] THREE = {ALPHA + ":" + ALPHA + ":400:100000",
            BRAVO + ":" + BRAVO + ":400:300000", CHARLIE + ":" + CHARLIE + ":100:200000"};

    /**
     * Set by start and read by every helper below, so no helper works before start or launch has
     * run.
     */
    private MainActivity activity;
    private ListView list;

    /**
     * MemoryInfo.totalMem is in bytes, so the kilobyte figure is multiplied by 1024; later
     * getMemoryInfo calls on the application's ActivityManager return this info.
     */
    private static void setTotalMemoryKb(long kb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = kb * 1024;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Starts the app on a device running the apps; the user taps "Next" on the what's-new popup. */
    private void launch(String... apps) throws Exception {
        start(apps);
        AppRun.dismissWhatsNew(activity);
    }

    /**
     * Leaves the what's-new popup open, so a test can check the waiting screen before dismissing
     * it itself.
     */
    private void start(String... apps) throws Exception {
        activity = AppRun.launch(apps).get();
        list = activity.findViewById(R.id.listView_content);
    }

    /**
     * Polls because scans finish asynchronously; it passes only when the list is visible and its
     * labels match in exactly this order, so it checks sorting as well as content.
     */
    private boolean rowsShown(String... labels) throws InterruptedException {
        return AppRun.waitFor(() -> list.isShown() && labels().equals(Arrays.asList(labels)));
    }

    /**
     * Reads only attached child views, which a ListView keeps for on-screen rows; the tall 1000dp
     * screen qualifier on the class leaves room for every test row.
     */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_listitem_name)).getText().toString());
        }
        return labels;
    }

    /**
     * Uses the label's current position; for an absent label indexOf gives -1, getChildAt returns
     * null and the caller fails on it.
     */
    private View row(String label) {
        return list.getChildAt(labels().indexOf(label));
    }

    private void tapRow(String label) {
        int position = labels().indexOf(label);
        // Passes the position as both position and id, reaching the list's item click listener the
        // way a user tap does.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Selection shows only as the row background colour; the cast expects a plain ColorDrawable,
     * and any other background fails with ClassCastException.
     */
    private boolean rowSelected(String label) {
        Drawable background = row(label).findViewById(R.id.relLayout_listitem).getBackground();
        return ((ColorDrawable) background).getColor() == activity.getResources().getColor(R.color.ITEMSELECTED);
    }

    private String button() {
        ButtonView button = activity.findViewById(R.id.buttonview_action_button);
        // Joins main and detail text with " / " so one assertEquals checks both parts of the
        // button.
        return button.getText() + " / " + ((TextView) button.findViewById(R.id.textView_btn_detailtext)).getText();
    }

    private String string(int id, Object... args) {
        // Builds expected texts the way the screen fills placeholders, e.g. a count of "3".
        return String.format(activity.getString(id), args);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> headers(View row) {
        return Arrays.asList(text(row, R.id.textView_listitem_contentheader1),
                text(row, R.id.textView_listitem_contentheader2), text(row, R.id.textView_listitem_contentheader3));
    }

    private static int colorOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void listShowsOneRowPerRunningAppWithTheTopMemoryHighlighted() throws Exception {
        // Five apps run, yet only the three example apps may be listed.
        start(THREE[0], THREE[1], "com.nianticlabs.pokemongo:Pokemon GO", THREE[2], "org.telrodor.helper:Helper");
        // While the first scan runs, under the what's-new popup, the screen waits.
        TextView wait = activity.findViewById(R.id.textView_waitText);
        assertEquals(View.VISIBLE, wait.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        AppRun.dismissWhatsNew(activity);

        // Not the app itself, the game, nor the maker's own apps.
        assertTrue(rowsShown(BRAVO, CHARLIE, ALPHA));
        assertFalse(wait.isShown());
        View top = row(BRAVO);
        assertEquals(Arrays.asList("Battery", "Memory", "CPU"), headers(top));
        // The last app field is memory in kB, shown in MB: 300000 / 1024 = 292.97 gives "293.0
        // MB", 100000 / 1024 = 97.66 gives "97.7 MB".
        assertEquals("293.0 MB", text(top, R.id.textView_listitem_contentdescription2));
        assertEquals("97.7 MB", text(row(ALPHA), R.id.textView_listitem_contentdescription2));
        int warning = activity.getResources().getColor(R.color.FONTWARNING);
        int dark = activity.getResources().getColor(R.color.FONTDARK);
        // Only the row with the most memory gets the warning colour in the Memory column.
        assertEquals(warning, colorOf(top, R.id.textView_listitem_contentdescription2));
        assertEquals(dark, colorOf(row(CHARLIE), R.id.textView_listitem_contentdescription2));
        assertEquals(dark, colorOf(row(ALPHA), R.id.textView_listitem_contentdescription2));
        ImageView icon = top.findViewById(R.id.imageView_listitem_image);
        // Icons load after the row appears, so the test waits for a drawable.
        assertTrue(AppRun.waitFor(() -> icon.getDrawable() != null && icon.isShown()));
    }

    @Test
    public void nothingRunningShowsTheNoResultTextAndTheStartButton() throws Exception {
        // No apps at all: the scan finds nothing, so neither wait text nor list stays, and the
        // button offers start instead of a boost count.
        launch();
        TextView noResult = activity.findViewById(R.id.textView_noResultText);
        assertTrue(AppRun.waitFor(noResult::isShown));
        assertFalse(activity.findViewById(R.id.textView_waitText).isShown());
        assertFalse(list.isShown());
        assertEquals(string(R.string.button_start_text) + " / " + string(R.string.button_next_detail_text2), button());
    }

    @Test
    public void sortSpinnerReordersTheRows() throws Exception {
        launch(THREE);
        assertTrue(rowsShown(BRAVO, CHARLIE, ALPHA));
        Spinner sort = activity.findViewById(R.id.spinner_sort);
        List<Object> choices = new ArrayList<>();
        for (int i = 0; i < sort.getCount(); i++) {
            choices.add(sort.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("Name (A to Z)", "Name (Z to A)", "Battery use", "CPU use", "Memory use"), choices);
        // Memory use, index 4, is the default, which is why rows start in memory order 300000,
        // 200000, 100000 kB.
        assertEquals(4, sort.getSelectedItemPosition());

        // A to Z sorts the labels; Z to A reverses them; picking memory again restores the first
        // order.
        sort.setSelection(0);
        assertTrue(rowsShown(ALPHA, BRAVO, CHARLIE));
        sort.setSelection(1);
        assertTrue(rowsShown(CHARLIE, BRAVO, ALPHA));
        sort.setSelection(4);
        assertTrue(rowsShown(BRAVO, CHARLIE, ALPHA));
    }

    @Test
    public void tapsSelectRowsAndTheButtonCountsThem() throws Exception {
        launch(THREE);
        assertTrue(rowsShown(BRAVO, CHARLIE, ALPHA));
        String boost = string(R.string.button_processlist_cleanall) + " / ";
        // Before any tap the button counts all three rows.
        assertEquals(boost + string(R.string.button_processlist_cleanall3, "3"), button());

        // The first tap replaces that full selection with CHARLIE alone, so the count drops to one
        // and BRAVO shows unselected.
        tapRow(CHARLIE);
        assertTrue(rowSelected(CHARLIE));
        assertFalse(rowSelected(BRAVO));
        assertEquals(boost + string(R.string.button_processlist_cleanall1), button());
        tapRow(ALPHA);
        assertEquals(boost + string(R.string.button_processlist_cleanall2, "2"), button());
        tapRow(BRAVO);
        assertEquals(boost + string(R.string.button_processlist_cleanall3, "3"), button());

        // Taps toggle: clearing BRAVO and then CHARLIE leaves ALPHA as the only selected row.
        tapRow(BRAVO);
        tapRow(CHARLIE);
        assertFalse(rowSelected(CHARLIE));
        assertEquals(boost + string(R.string.button_processlist_cleanall1), button());
        tapRow(ALPHA);
        // With no row selected the button falls back to the start text, not a count of zero.
        assertEquals(string(R.string.button_start_text) + " / " + string(R.string.button_next_detail_text2), button());
    }

    @Test
    public void rescansKeepTheSortAndAPartialSelectionWhileAFullOneFollowsTheList() throws Exception {
        launch(THREE[0], THREE[1]);
        assertTrue(rowsShown(BRAVO, ALPHA));
        ((Spinner) activity.findViewById(R.id.spinner_sort)).setSelection(1);
        String boost = string(R.string.button_processlist_cleanall) + " / ";

        // A rescan with a third app keeps the Z-to-A order, and the untouched full selection grows
        // to count 3.
        Device.runApps(activity, THREE);
        assertTrue(rowsShown(CHARLIE, BRAVO, ALPHA));
        assertEquals(boost + string(R.string.button_processlist_cleanall3, "3"), button());

        tapRow(ALPHA);
        String delta = "com.example.delta";
        // After the tap on ALPHA the selection is partial; delta, given without further fields,
        // lists first under Z to A but is not selected, so the count stays 1 and ALPHA stays
        // highlighted.
        Device.runApps(activity, THREE[0], THREE[1], THREE[2], delta + ":" + delta);
        assertTrue(rowsShown(delta, CHARLIE, BRAVO, ALPHA));
        assertEquals(boost + string(R.string.button_processlist_cleanall1), button());
        assertTrue(rowSelected(ALPHA));
    }

    /**
     * An app using the given memory, on a device whose total memory makes that the given percent:
     * over 4 GB the app counts 200 * used / total, rounded. The grade level is the percent / 3.33.
     */
    private static String video(long usedKb, int percent) {
        // Worked: 1_500_000 kB at 29 gives total = round(300_000_000 / 29) = 10_344_828 kB, about
        // 9.9 GB, and 200 * 1_500_000 / 10_344_828 = 29.0; the app's last field is the used kB.
        setTotalMemoryKb(Math.round(200.0 * usedKb / percent));
        return "com.example.video:com.example.video:400:" + usedKb;
    }

    private boolean statusShows(int image, int text) throws InterruptedException {
        // Passes once the action bar icon is a bitmap created from the given drawable resource and
        // the state label is visible with the given string.
        ImageView icon = activity.findViewById(R.id.relLayout_actionbar_root).findViewById(R.id.imageView_icon);
        TextView status = activity.findViewById(R.id.overHeadAction_state).findViewById(R.id.textView_small_name);
        return AppRun.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId() == image
                && status.isShown() && status.getText().toString().equals(activity.getString(text)));
    }

    @Test
    public void statusGradeFollowsMemoryUseAcrossTheThresholds() throws Exception {
        // Each step uses 1 kB more, so the app measures it anew against nearly the same peak.
        long used = 1_500_000;
        // Levels by percent / 3.33: 29 is 8.7 green, 30 is 9.0 yellow, 67 is 20.1 red, 66 is 19.8
        // yellow, so the last step checks the grade drops back after red.
        launch(video(used, 29));
        assertTrue(statusShows(R.drawable.app_bg_green, R.string.textView_overhead_state1));
        Device.runApps(activity, video(used + 1, 30));
        assertTrue(statusShows(R.drawable.app_bg_yellow, R.string.textView_overhead_state2));
        Device.runApps(activity, video(used + 2, 67));
        assertTrue(statusShows(R.drawable.app_bg_red, R.string.textView_overhead_state3));
        Device.runApps(activity, video(used + 3, 66));
        assertTrue(statusShows(R.drawable.app_bg_yellow, R.string.textView_overhead_state2));
    }

    private static ParcelableProcessObject process(String label, float battery, float cpu, float memory) {
        // Builds a row without a scan; the label is both name and title, and memory is given in
        // bytes.
        ParcelableProcessObject process = new ParcelableProcessObject(label, null, false, true);
        process.setTitle(label);
        process.setBatteryPercent(battery);
        process.setCpuPercent(cpu);
        process.setMemoryBytes(memory);
        return process;
    }

    private static List<String> order(ProcessListAdapter adapter) {
        List<String> order = new ArrayList<>();
        // Reads titles in the adapter's current item order, which the sort methods rearrange.
        for (int i = 0; i < adapter.getCount(); i++) {
            order.add(((ParcelableProcessObject) adapter.getItem(i)).getTitle());
        }
        return order;
    }

    /** Rule: a text size a layout gives a button is scaled by the density once. */
    @Test
    @Config(qualifiers = "+xhdpi")
    public void buttonTextSizeFromTheLayoutIsScaledOnce() {
        ButtonView button = new ButtonView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.bv_textSize, "20dp").build());
        // 20dp at xhdpi, density 2, is 40 px; scaling it a second time would give 80.
        assertEquals(40f, ((TextView) button.findViewById(R.id.textView_btn_text)).getTextSize(), 0f);
    }

    @Test
    public void sortOrdersAndColumnHighlights() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ParcelableProcessObject alpha = process("Alpha", 5f, 30f, 100f);
        ParcelableProcessObject bravo = process("bravo", 20f, 10f, 300f);
        ParcelableProcessObject charlie = process("Charlie", 10f, 20f, 200f);
        ArrayList<Object> rows = new ArrayList<>(Arrays.asList(charlie, alpha, bravo));
        // The adapter gets its own copy of the list; the sort calls also take rows, and order()
        // reads the adapter.
        ProcessListAdapter adapter = new ProcessListAdapter(host, new ArrayList<>(rows));

        // Name order ignores case: a case-sensitive order would put "bravo" after "Charlie".
        adapter.sortItems(true, rows);
        assertEquals(Arrays.asList("Alpha", "bravo", "Charlie"), order(adapter));
        adapter.sortItems(false, rows);
        assertEquals(Arrays.asList("Charlie", "bravo", "Alpha"), order(adapter));
        // With false the order is descending: first value battery (20, 10, 5), second CPU (30, 20,
        // 10), third memory (300, 200, 100).
        adapter.sortByFirstValue(false, rows);
        assertEquals(Arrays.asList("bravo", "Charlie", "Alpha"), order(adapter));
        adapter.sortBySecondValue(false, rows);
        assertEquals(Arrays.asList("Alpha", "Charlie", "bravo"), order(adapter));
        adapter.sortByThirdValue(false, rows);
        assertEquals(Arrays.asList("bravo", "Charlie", "Alpha"), order(adapter));

        // Each column's top value gets the warning colour, every other value the dark one.
        int warning = host.getResources().getColor(R.color.FONTWARNING);
        int dark = host.getResources().getColor(R.color.FONTDARK);
        adapter.highlightExtremes(rows);
        // Colour indices follow the shown headers Battery, Memory, CPU, not the sort-value order:
        // bravo tops battery 20 and memory 300, alpha tops CPU 30, charlie tops nothing.
        assertEquals(Arrays.asList(warning, warning, dark), Arrays.asList(bravo.getColor(0), bravo.getColor(1), bravo.getColor(2)));
        assertEquals(Arrays.asList(dark, dark, warning), Arrays.asList(alpha.getColor(0), alpha.getColor(1), alpha.getColor(2)));
        assertEquals(Arrays.asList(dark, dark, dark), Arrays.asList(charlie.getColor(0), charlie.getColor(1), charlie.getColor(2)));
    }

    @Test
    public void rowsKeepTheirColumnHeadersWhenAScanWritesNewValues() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ParcelableProcessObject alpha = process("Alpha", 5f, 30f, 100f);
        ProcessListAdapter adapter = new ProcessListAdapter(host, new ArrayList<>(Arrays.asList(alpha)));
        // The service's next scan writes into the listed row after the adapter set its headers and
        // before the list binds it.
        alpha.setBatteryPercent(6f);
        alpha.setCpuPercent(31f);
        alpha.setMemoryBytes(2048f);
        // No convert view, so a fresh row is built from the changed values; 2048 bytes show as
        // "2.0 KB".
        View row = adapter.getView(0, null, null);
        assertEquals(Arrays.asList("Battery", "Memory", "CPU"), headers(row));
        assertEquals("2.0 KB", text(row, R.id.textView_listitem_contentdescription2));
    }
}
