/*
 * Runs the app's main screen: it sets up the toolbar, a bitmap cache and the notification launch
 * flags when created. On each resume it creates the fragment navigator once and checks permissions
 * once, then builds the startup view and loads the main content. Main content means database
 * queries, choosing a newsfeed or what's-new popup, and starting the tile manager. Fragments call
 * back in through HostCallbacks, and icons share the resource-keyed bitmap cache through
 * BitmapProvider. showStartupView must run before setupMainContent, because it creates promoView
 * and splashLayout, which checkNewsfeed and handleChangedContent use without null checks. onPause
 * suspends background work and onDestroy releases the cache, the service binding and the views.
 */
package com.telrodor.gamebooster;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.CPU.CPUUsageService;
import com.telrodor.gamebooster.GUI.ActionState;
import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.BaseFragment;
import com.telrodor.gamebooster.GUI.BitmapProvider;
import com.telrodor.gamebooster.GUI.FragmentNavigator;
import com.telrodor.gamebooster.GUI.HostCallbacks;
import com.telrodor.gamebooster.GUI.SettingsFragment;
import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessListFragment;
import com.telrodor.gamebooster.Tiles.CleanerTile;
import com.telrodor.gamebooster.database.BitmapLoader;
import com.telrodor.gamebooster.database.DataRequestType;
import com.telrodor.gamebooster.database.DeviceUtils;
import com.telrodor.gamebooster.database.SimpliDatabaseHelper;
import com.telrodor.gamebooster.database.SystemInfoLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Host activity for every fragment: it owns the navigator, the overlay, the tile manager and the
 * database helper, and hands them to fragments when they are shown.
 */
public class MainActivity extends BaseActivity implements HostCallbacks, BitmapProvider {
    /**
     * Request code matched in onRequestPermissionsResult; results with any other code only reach
     * super.
     */
    private static final int REQUEST_INITIAL_PERMISSION = 2;
    /**
     * Splash fade timings in milliseconds, passed to fadeView as duration and start delay, so the
     * startup splash waits 100 ms and then fades over 250 ms.
     */
    private static final int STARTUP_SPLASH_DURATION = 250;
    private static final int STARTUP_SPLASH_DELAY = 100;
    /**
     * The what's-new pair holds the splash for 3000 ms before a 250 ms fade; checkNewsfeed uses it
     * whenever no popup is shown.
     */
    static final int WHATSNEW_SPLASH_DURATION = 250;
    static final int WHATSNEW_SPLASH_DELAY = 3000;
    /**
     * Passed as the last argument to every SimpliDatabaseHelper call in this class.
     */
    private static final int DATABASE_RETRY_COUNT = 5;
    /**
     * Stays null until the first onPostResume, so most users check it before calling through it.
     */
    private FragmentNavigator fragments = null;
    RelativeLayout splashLayout = null;
    private ImageView settingsIcon = null;
    private ImageView appBackground = null;
    String trackingCategory = "";
    String trackingAction = "";
    String trackingLabel = "";
    /**
     * Button URL of the chosen newsfeed item, set in checkNewsfeed and opened by openNewsfeed; it
     * stays empty when the popup is of the what's-new type.
     */
    private String newsfeedUrl = "";
    private int pendingCount = 0;
    final TileStateManager overlay = new TileStateManager();
    final CleanerTile tileManager = new CleanerTile();
    final MainCallback tileListener = new MainCallback(this);
    /**
     * Created lazily by whichever of setupMainTable, checkNewsfeed or setupTileRefresh runs first,
     * then shared by all three and by handleChangedContent.
     */
    SimpliDatabaseHelper contentStore = null;
    /**
     * Item whose popup is on screen, kept so openNewsfeed can send its click event once and then
     * clear it.
     */
    private NewsItem pendingPromotion = null;
    MainAppService appService = null;
    private ServiceConnection serviceConnection = null;
    private com.telrodor.gamebooster.GUI.SplashPopup promoView = null;
    /**
     * Starts at NOTHING, so the first updateStatusIcon call with any other state always redraws
     * the toolbar.
     */
    private com.telrodor.gamebooster.GUI.ActionState status = com.telrodor.gamebooster.GUI.ActionState.NOTHING;
    /**
     * Keyed by drawable resource id; filled through putBitmap by loadBitmapInto and
     * updateStatusIcon.
     */
    private LruCache bitmapCache = null;
    SystemInfoLoader monitor = null;
    boolean rootChecked = false;
    boolean cleanMasterChecked = false;
    boolean startTracked = false;
    /**
     * One-shot guards: permissions are checked only on the first onPostResume, and the what's-new
     * message is offered at most once per activity instance.
     */
    private boolean permissionsRequested = false;
    private boolean whatsNewShown = false;
    /**
     * Makes the body of checkNewsfeed run only once per activity instance, even though
     * setupMainContent runs on every resume.
     */
    private boolean newsfeedChecked = false;
    boolean trackingPersist = true;
    private boolean fragmentsInitialized = false;
    /**
     * Filled from intent extras; while true, setupMainContent does not start the tile manager.
     */
    private boolean notificationStart = false;
    private String notificationText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar actionBar = (Toolbar) findViewById(R.id.relLayout_actionbar_root);
        if (actionBar != null) {
            actionBar.setTitle("");
            // The toolbar height is taken from index 1 of this size array; updateStatusIcon reads
            // index 0 as a width. When the height is 0 or less, the toolbar keeps its layout
            // height.
            int[] dims = BitmapLoader.readBitmapSize(null, null, R.drawable.app_bg_green, null);
            if (dims[1] > 0) {
                int desiredHeight = dims[1];
                RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, the toolbar gets a top margin equal to the status bar
                    // height.
                    currentParams.setMargins(0, DeviceUtils.getStatusBarHeight(this), 0, 0);
                }
                currentParams.height = desiredHeight;
                actionBar.setLayoutParams(currentParams);
            }
            setSupportActionBar(actionBar);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
        // Example in KB: max 262144, total 32768, free 8192 gives 24576 in use, 237568 still
        // available, and a cache size of 47513.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int usedMemory = (int) (Runtime.getRuntime().totalMemory() / 1024);
        // a fifth of the memory still available to the app goes to the bitmap cache
        int cacheSize = (maxMemory - (usedMemory - (int) (Runtime.getRuntime().freeMemory() / 1024))) / 5;
        bitmapCache = new BitmapCache(this, cacheSize);
        // Schedules the CPU usage service each time the activity is created.
        CPUUsageService.scheduleNextRun(this);
        Intent startupIntent = this.getIntent();
        // Each extra overwrites its default only when the key is present, so an intent without
        // extras keeps false and an empty text.
        if (startupIntent != null) {
            if (startupIntent.hasExtra("isNotificationStart")) {
                notificationStart = startupIntent.getBooleanExtra("isNotificationStart", false);
            }
            if (startupIntent.hasExtra("notificationText")) {
                notificationText = startupIntent.getStringExtra("notificationText");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's extras go into the same fields that isNotificationStart and
        // getNotificationText report; getIntent itself is not replaced here.
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra("isNotificationStart")) {
                notificationStart = intent.getBooleanExtra("isNotificationStart", false);
            }
            if (intent.hasExtra("notificationText")) {
                notificationText = intent.getStringExtra("notificationText");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A loaded overlay is hidden on every resume; isLoaded also blocks back presses and
        // newsfeed opening while true.
        if (overlay != null && overlay.isLoaded()) {
            overlay.setVisible(false);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The navigator is created once and handed to the overlay, so later resumes reuse both.
        if (fragments == null && overlay != null) {
            fragments = new com.telrodor.gamebooster.GUI.FragmentNavigator(this, overlay);
            overlay.setScreen(fragments);
        }
        String[] missing = new String[0];
        // Only the first pass checks permissions; on later resumes missing stays empty and control
        // always reaches the setup branch.
        if (!permissionsRequested) {
            permissionsRequested = true;
            String[] permissions = {
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.KILL_BACKGROUND_PROCESSES,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED
            };
            for (int i = 0; i < permissions.length; ++i) {
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    // copyOfRange past the end grows the array by one null slot, which the next
                    // line fills. Example: two ungranted permissions give an array of length 2.
                    missing = Arrays.copyOfRange(missing, 0, missing.length + 1);
                    missing[missing.length - 1] = permissions[i];
                }
            }
        }
        // On M and above the request is sent and setup waits for onRequestPermissionsResult; below
        // M, setup runs at once.
        if (missing.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, missing, REQUEST_INITIAL_PERMISSION);
        } else {
            if (!fragmentsInitialized) {
                fragmentsInitialized = true;
                showStartupView();
            } else {
                // Resetting status first forces a redraw. Example: oldStatus GOOD sets status to
                // NOTHING, so updateStatusIcon(GOOD) sees a change and draws green again. If
                // oldStatus was NOTHING, nothing is redrawn.
                ActionState oldStatus = status;
                status = com.telrodor.gamebooster.GUI.ActionState.NOTHING;
                updateStatusIcon(oldStatus);
            }
            // Runs on every resume that does not wait for a permission result, so the database
            // queries are issued again each time.
            setupMainContent();
        }
    }

    @Override
    protected void onPause() {
        if (tileManager != null) {
            // Leaving the screen suspends the list polling and cancels pending system info work
            // before the popup views are reset.
            tileManager.setShortProcessSuspended(true);
        }
        // monitor is created in setupMainContent, so it is null only before the first setup.
        if (monitor != null) {
            monitor.cancelAll();
        }
        if (promoView != null) {
            promoView.resetViews(splashLayout);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (tileManager != null) {
            tileManager.resetState(com.telrodor.gamebooster.Tiles.CleanType.PROCESSLIST);
            tileManager.clearDirty();
            tileManager.setCompleted(com.telrodor.gamebooster.Tiles.CleanType.PROCESSLIST, false);
        }
        if (appBackground != null) {
            // The view lets go of its bitmap before the cache is emptied on the next lines.
            appBackground.setImageBitmap(null);
            appBackground = null;
        }
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        if (serviceConnection != null) {
            // The connection was bound through the same application context in checkNewsfeed;
            // Android only lets a connection be unbound from the context that bound it.
            TelrodorApp.getContext().unbindService(serviceConnection);
            serviceConnection = null;
        }
        // Removing the root's children after the cache is cleared leaves no view holding cached
        // bitmaps.
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.relLayout_root_zero);
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not inspected; startup and setup go ahead whether the permissions
        // were granted or denied.
        if (requestCode == REQUEST_INITIAL_PERMISSION) {
            if (!fragmentsInitialized) {
                fragmentsInitialized = true;
                showStartupView();
            }
            setupMainContent();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored entirely while the activity is finishing or the overlay is
        // loaded.
        if (!this.isFinishing() && overlay != null && !overlay.isLoaded()) {
            // When goBack handles the press, the app stays open. The list polling resumes only
            // if no overlay remains on screen.
            if (fragments != null && fragments.goBack()) {
                if (!fragments.isOverlayShown() && tileManager != null) {
                    tileManager.setShortProcessSuspended(false);
                }
                BaseActivity.trackEvent(true, "SystemTracking", "Close_Fragment", "Close_Fragment_Button");
            } else {
                // When the navigator has nothing to close, the press is tracked as closing the app
                // and passed to super.onBackPressed.
                BaseActivity.trackEvent(true, "SystemTracking", "Close_App", "Close_App_Button");
                super.onBackPressed();
            }
        }
    }

    @Override
    public void openUrl(String url) {
        // If starting the activity fails, for example when no app handles the URL, the exception
        // is printed and ignored.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and built on the application context, so it can be called without an activity
     * instance. Tapping the notification starts this activity with isNotificationStart true and
     * the payload as notificationText, which onCreate or onNewIntent read.
     */
    public static void showNotification(String title, String messageText, String payload) {
        NotificationManager manager = (NotificationManager) TelrodorApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent backIntent = new Intent(TelrodorApp.getContext(), MainActivity.class);
        TaskStackBuilder builder = TaskStackBuilder.create(TelrodorApp.getContext());
        builder.addParentStack(MainActivity.class);
        builder.addNextIntent(backIntent);
        Intent mainIntent = new Intent(TelrodorApp.getContext(), MainActivity.class);
        mainIntent.putExtra("isNotificationStart", true);
        mainIntent.putExtra("notificationText", payload);
        // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent that already exists gets
        // the newest payload in place of the old one.
        PendingIntent pendingIntent = PendingIntent.getActivity(TelrodorApp.getContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap original = BitmapFactory.decodeResource(TelrodorApp.getContext().getResources(), R.drawable.app_icon_notification);
        // The large icon is scaled to the platform's notification large-icon size.
        int height = (int) TelrodorApp.getContext().getResources().getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) TelrodorApp.getContext().getResources().getDimension(android.R.dimen.notification_large_icon_width);
        Bitmap resized = Bitmap.createScaledBitmap(original, width, height, false);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(TelrodorApp.getContext())
                .setLargeIcon(resized)
                .setSmallIcon(R.drawable.app_icon_small)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationBuilder.setContentTitle(title)
                .setContentText(messageText);
        // Notification id 0 is fixed, so each call replaces the notification shown before it.
        manager.notify(0, notificationBuilder.build());
    }

    @Override
    public void updateStatus(com.telrodor.gamebooster.GUI.ActionState state) {
        // Does nothing when the state equals the current one; see updateStatusIcon.
        updateStatusIcon(state);
    }

    public void captureBackground() {
        // Snapshots the full-screen root into a bitmap and stores it on the overlay with setIcon;
        // nothing is stored when the layout or the capture is missing.
        if (overlay != null) {
            RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.relLayout_fullscreen_root);
            if (backgroundLayout != null) {
                Bitmap capture = DeviceUtils.captureView(backgroundLayout);
                if (capture != null) {
                    overlay.setIcon(capture);
                    ImageView iconView = null;
                    if (iconView != null) {
                        iconView.setImageBitmap(capture);
                        iconView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public boolean putBitmap(int key, Bitmap value) {
        // Each key is stored once: if a bitmap is already cached under the key, the new one is
        // recycled and false is returned, so callers must not use value after a false result.
        boolean inserted = true;
        if (getBitmap(key) == null) {
            bitmapCache.put(key, value);
        } else {
            value.recycle();
            inserted = false;
        }
        return inserted;
    }

    @Override
    public Bitmap getBitmap(int key) {
        // Returns null when the cache has not been created yet or the key is absent.
        return bitmapCache != null ? (Bitmap) bitmapCache.get(key) : null;
    }

    /**
     * Shows the cached bitmap for resId if there is one; otherwise it decodes the resource, shows
     * it and caches it. A failed decode leaves the view unchanged.
     */
    public void loadBitmapInto(ImageView targetView, int resId) {
        if (targetView != null) {
            Bitmap output = getBitmap(resId);
            if (output != null) {
                targetView.setImageBitmap(output);
            } else {
                Bitmap newBitmap = BitmapLoader.decodeBitmap(null, null, resId, null);
                if (newBitmap != null) {
                    targetView.setImageBitmap(newBitmap);
                    // The lookup just missed, so this stores the bitmap that was set on the view
                    // rather than recycling it.
                    putBitmap(resId, newBitmap);
                }
            }
        }
    }

    @Override
    public boolean isNotificationStart() {
        return notificationStart;
    }

    @Override
    public String getNotificationText() {
        return notificationText;
    }

    @Override
    public void showList(com.telrodor.gamebooster.GUI.FragmentType type) {
        com.telrodor.gamebooster.GUI.BaseFragment list = fragments.findFragment(type);
        if (list != null) {
            if (!list.hasController()) {
                list.setController(fragments);
            }
            switch (type) {
                case SYSTEMBOOSTERLIST:
                    ((ProcessListFragment) list).setController(tileManager);
                    break;
                case SETTINGS:
                    ((SettingsFragment) list).setStatusProvider(overlay);
                    break;
                default:
                    break;
            }
            list.onFragmentTypeChanged(type);
        }
    }

    @Override
    public void refresh() {
        // The back button is shown exactly when the navigator reports an overlay on screen;
        // otherwise the settings icon is shown.
        if (fragments != null && fragments.isOverlayShown()) {
            updateMoveBack(false, true);
        } else {
            updateMoveBack(false, false);
        }
    }

    @Override
    public void setBackEvent(boolean persist, String category, String action, String label) {
        trackingPersist = persist;
        trackingCategory = category;
        trackingAction = action;
        trackingLabel = label;
    }

    @Override
    public void hideSplash() {
        // Fades the splash from opaque to transparent after 100 ms over 250 ms.
        fadeView(splashLayout, 1.0f, 0.0f, STARTUP_SPLASH_DURATION, STARTUP_SPLASH_DELAY);
    }

    @Override
    public void openNewsfeed() {
        fadeView(splashLayout, 1.0f, 0.0f, STARTUP_SPLASH_DURATION, STARTUP_SPLASH_DELAY);
        if (!this.isFinishing() && overlay != null && !overlay.isLoaded()) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsfeedUrl));
                try {
                    startActivity(browserIntent);
                    // The campaign open event is sent only after startActivity succeeds, and
                    // clearing pendingPromotion ensures it is sent once per shown item.
                    if (pendingPromotion != null) {
                        BaseActivity.trackEvent(true, "Promotion", "Open_Newsfeed_Campaign_" + pendingPromotion.getNid(), "Newsfeed_" + pendingPromotion.getNidValue());
                        pendingPromotion = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupMainContent() {
        // The main table query runs, then the newsfeed check, then the tile refresh query; all
        // three share contentStore.
        setupMainTable();
        checkNewsfeed();
        setupTileRefresh();
        // On a launch from the notification, the tile manager is not started, unpaused or told to
        // stop skipping.
        if (tileManager != null && !this.notificationStart) {
            tileManager.start(this, tileListener, null);
            tileManager.setSkip(false);
            tileManager.setPaused(false);
        }
        // Created once and then reused; onPause cancels its pending work.
        if (monitor == null) {
            monitor = new com.telrodor.gamebooster.database.SystemInfoLoader();
        }
    }

    private void showStartupView() {
        if (fragments != null) {
            com.telrodor.gamebooster.GUI.BaseFragment fragment = fragments.findFragment(com.telrodor.gamebooster.GUI.FragmentType.SYSTEMBOOSTERLIST);
            if (fragment == null) {
                // The layout is configured only while no process list fragment exists yet, so a
                // fragment that is still present is not laid out again.
                fragments.configureLayout(R.id.relLayout_fullscreen_root, -1, 2, 2, 0.5f);
            }
        }
        if (splashLayout == null) {
            splashLayout = (RelativeLayout) findViewById(R.id.relLayout_splash_helper);
            if (splashLayout != null) {
                // The splash layout gets its click listener once, the first time it is found.
                splashLayout.setOnClickListener(new NoOpClickListener(this));
            }
        }
        // Creates promoView, which checkNewsfeed and handleChangedContent later use without a null
        // check.
        setupPromoView();
        updateMoveBack(true, false);
        if (settingsIcon == null) {
            settingsIcon = (ImageView) findViewById(R.id.imageView_settings_icon);
            if (settingsIcon != null) {
                settingsIcon.setOnClickListener(new SettingsClickListener(this));
            }
        }
        // status is still NOTHING here on first start, so the toolbar is drawn with the red
        // background.
        updateStatusIcon(com.telrodor.gamebooster.GUI.ActionState.BAD);
    }

    void navigateFragment(com.telrodor.gamebooster.GUI.FragmentType fromType, com.telrodor.gamebooster.GUI.FragmentType toType) {
        // With fromType NONE, the destination fragment itself receives the change; otherwise the
        // source fragment is told about it.
        if (fragments != null) {
            com.telrodor.gamebooster.GUI.BaseFragment fragment = null;
            if (fromType != com.telrodor.gamebooster.GUI.FragmentType.NONE) {
                fragment = fragments.findFragment(fromType);
            } else {
                fragment = fragments.findFragment(toType);
            }
            if (fragment != null) {
                fragment.onFragmentTypeChanged(toType);
            }
        }
    }

    /**
     * Delivers data through onDataReceived, whereas notifyFragment below uses onDataUpdate; both
     * do nothing when the navigator or fragment is missing.
     */
    void sendFragmentData(com.telrodor.gamebooster.GUI.FragmentType type, Object data) {
        if (fragments != null) {
            com.telrodor.gamebooster.GUI.BaseFragment fragment = fragments.findFragment(type);
            if (fragment != null) {
                fragment.onDataReceived(data);
            }
        }
    }

    final void notifyFragment(com.telrodor.gamebooster.GUI.FragmentType type, Object data) {
        if (fragments != null) {
            BaseFragment fragment = fragments.findFragment(type);
            if (fragment != null) {
                fragment.onDataUpdate(data);
            }
        }
    }

    final void fadeView(View targetView, float startValue, float endValue, int duration, int delay) {
        // The view is made visible and opaque before the animation, whatever startValue is.
        // Example: the what's-new pair waits 3000 ms, then runs 250 ms from 1 to 0.
        if (targetView != null) {
            targetView.setVisibility(View.VISIBLE);
            targetView.setAlpha(1.0f);
            ValueAnimator anim = ValueAnimator.ofFloat(startValue, endValue);
            anim.setInterpolator(new LinearInterpolator());
            // Both listeners get the activity and the view; the first is attached for value
            // updates, the second for the animation's end.
            anim.addUpdateListener(new AlphaUpdateListener(this, targetView));
            anim.addListener(new HideOnEndListener(this, targetView));
            anim.setDuration(duration);
            anim.setStartDelay(delay);
            anim.start();
        }
    }

    /**
     * initTitle sets the back label text; backShown picks which of the back button and the
     * settings icon is shown.
     */
    private void updateMoveBack(boolean initTitle, boolean backShown) {
        RelativeLayout moveBackLayout = (RelativeLayout) findViewById(R.id.relLayout_moveback);
        ImageView moveBackIcon = (ImageView) findViewById(R.id.imageView_moveback_icon);
        TextView moveBackText = (TextView) findViewById(R.id.textView_moveback_title);
        if (moveBackLayout != null && moveBackIcon != null && moveBackText != null) {
            if (initTitle) {
                moveBackText.setText(getResources().getString(R.string.button_android_cleaner_sort_popup_cancel2));
            }
            // Back button and settings icon are mutually exclusive: backShown shows the back
            // button and hides the settings icon, and the reverse when false.
            if (backShown) {
                loadBitmapInto(moveBackIcon, R.drawable.main_back);
                moveBackText.setVisibility(View.VISIBLE);
                moveBackIcon.setVisibility(View.VISIBLE);
                moveBackLayout.setVisibility(View.VISIBLE);
                // A new click listener is attached each time the back button is shown.
                moveBackLayout.setOnClickListener(new BackClickListener(this));
            } else {
                moveBackText.setVisibility(View.GONE);
                // Hiding also clears the image, which may be the cached bitmap; loadBitmapInto
                // sets it again from the cache next time.
                moveBackIcon.setImageBitmap(null);
                moveBackIcon.setVisibility(View.GONE);
                moveBackLayout.setVisibility(View.GONE);
            }
        }
        ImageView settingsView = (ImageView) findViewById(R.id.imageView_settings_icon);
        if (settingsView != null) {
            if (backShown) {
                settingsView.setImageBitmap(null);
                settingsView.setVisibility(View.GONE);
            } else {
                loadBitmapInto(settingsView, R.drawable.settings);
                settingsView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupMainTable() {
        // The helper is created and the main table ensured only once; the query with
        // ProcessUpdateCallback runs on every call.
        if (contentStore == null) {
            contentStore = new SimpliDatabaseHelper(activity);
            contentStore.ensureTable(DataRequestType.MAINTABLE, DATABASE_RETRY_COUNT);
        }
        contentStore.queryAll(new ProcessUpdateCallback(this), DataRequestType.MAINTABLE, DATABASE_RETRY_COUNT);
    }

    private void checkNewsfeed() {
        if (!newsfeedChecked) {
            newsfeedChecked = true;
            // Both tables are ensured only when this method creates the helper itself.
            if (contentStore == null) {
                contentStore = new SimpliDatabaseHelper(activity);
                contentStore.ensureTable(DataRequestType.NEWSFEED, DATABASE_RETRY_COUNT);
                contentStore.ensureTable(DataRequestType.MAINTABLE, DATABASE_RETRY_COUNT);
            }
            NewsItem entry = null;
            ArrayList<NewsItem> feed = (ArrayList<NewsItem>) contentStore.loadAll(DataRequestType.NEWSFEED, DATABASE_RETRY_COUNT);
            if (feed != null && !feed.isEmpty()) {
                // the first notified item wins, otherwise the last downloaded one
                Iterator<NewsItem> iterator = feed.iterator();
                // Example: DOWNLOADED A, DOWNLOADED B, NOTIFIED C picks C. DOWNLOADED A, SHOWN B,
                // DOWNLOADED C picks C. A list of only SHOWN items picks nothing.
                while (iterator.hasNext()) {
                    NewsItem item = iterator.next();
                    if (item != null) {
                        if (item.getStatus() == NewsStatus.NOTIFIED) {
                            entry = item;
                            break;
                        }
                        if (item.getStatus() == NewsStatus.DOWNLOADED) {
                            entry = item;
                        }
                    }
                }
                // The loaded list is emptied once the choice is made; only entry keeps a
                // reference.
                feed.clear();
            }
            if (entry == null) {
                // With no newsfeed item, the app service is bound through the application context
                // while appService is still null; onDestroy unbinds it.
                if (appService == null && !this.isFinishing()) {
                    serviceConnection = new ServiceConnectionHandler(this);
                    Intent serviceIntent = new Intent(TelrodorApp.getContext(), MainAppService.class);
                    TelrodorApp.getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                String message = getResources().getString(R.string.whats_new_msg);
                // A missing or empty message, or one already offered, just fades the splash after
                // 3000 ms.
                if (whatsNewShown || message == null || message.isEmpty()) {
                    fadeView(splashLayout, 1.0f, 0.0f, WHATSNEW_SPLASH_DURATION, WHATSNEW_SPLASH_DELAY);
                } else {
                    whatsNewShown = true;
                    // Otherwise the main table is queried with a ResultCallback that carries the
                    // message; handleChangedContent decides from a stored hash whether the popup
                    // appears.
                    contentStore.queryAll(new ResultCallback(this, message), DataRequestType.MAINTABLE, DATABASE_RETRY_COUNT);
                }
            } else {
                boolean success = false;
                if (contentStore != null) {
                    String infoText = entry.getText();
                    String btnText = entry.getButtonText();
                    String btnUrl = entry.getUrl();
                    int colBg = entry.getColorBg();
                    int colFg = entry.getColorFg();
                    byte[] imageData = entry.getImageBytes();
                    // The item is stamped and saved as SHOWN before display; since only NOTIFIED
                    // or DOWNLOADED items are picked, it will not be chosen again.
                    entry.setTimestamp(System.currentTimeMillis());
                    entry.setStatus(NewsStatus.SHOWN);
                    // The popup is set up and shown only when updateObject returns more than zero;
                    // otherwise success stays false and the splash fades.
                    if (contentStore.updateObject(entry, DataRequestType.NEWSFEED, DATABASE_RETRY_COUNT) > 0) {
                        pendingPromotion = entry;
                        BaseActivity.trackEvent(true, "Promotion", "Show_Newsfeed_Campaign_" + pendingPromotion.getNid(), "Show_Newsfeed_" + pendingPromotion.getNidValue());
                        if (colBg < 1) {
                            promoView.setButtonColor(colBg);
                        }
                        if (colFg < 1) {
                            promoView.setButtonTextColor(colFg);
                        }
                        if (imageData != null && imageData.length > 0) {
                            promoView.setImageData(imageData);
                        }
                        if (infoText != null && !infoText.isEmpty()) {
                            promoView.setMessage(infoText);
                        }
                        // Without both a button text and a URL, the item is shown as a plain
                        // what's-new popup; with both, it becomes a newsfeed popup whose button
                        // opens btnUrl.
                        if (btnText == null || btnUrl == null || btnText.isEmpty() || btnUrl.isEmpty()) {
                            promoView.setType(com.telrodor.gamebooster.GUI.PopupType.WHATSNEW);
                            success = true;
                        } else {
                            newsfeedUrl = btnUrl;
                            promoView.setMoreButtonText(btnText);
                            promoView.setType(com.telrodor.gamebooster.GUI.PopupType.NEWSFEED);
                            success = true;
                        }
                        promoView.show(this, splashLayout);
                    }
                }
                // Covers a missing helper or a failed update, so the splash never stays on screen.
                if (!success) {
                    fadeView(splashLayout, 1.0f, 0.0f, WHATSNEW_SPLASH_DURATION, WHATSNEW_SPLASH_DELAY);
                }
            }
        }
    }

    /**
     * Stores the message's hashCode as a string in the record's label and saves it every time, but
     * shows the popup only when the hash differs from the stored label. Example: first run, label
     * null, so equals is false and the popup shows; next run with the same message, the hashes
     * match and false is returned.
     */
    boolean handleChangedContent(ProcessRecord entry, String message) {
        boolean result = false;
        if (entry != null) {
            String oldHash = entry.getLabel();
            String newHash = Integer.toString(message.hashCode());
            entry.setLabel(newHash);
            contentStore.updateObject(entry, DataRequestType.MAINTABLE, DATABASE_RETRY_COUNT);
            if (!newHash.equals(oldHash)) {
                result = true;
                promoView.setMessage(DeviceUtils.resolveAppString(TelrodorApp.getContext(), R.string.whats_new_msg));
                promoView.setButtonTextColor(TelrodorApp.getContext().getResources().getColor(R.color.FONTBUTTON));
                promoView.setOkButtonText(TelrodorApp.getContext().getResources().getString(R.string.button_next_text));
                promoView.setType(com.telrodor.gamebooster.GUI.PopupType.WHATSNEW);
                promoView.show(this, splashLayout);
            }
        }
        return result;
    }

    void updateStatusIcon(com.telrodor.gamebooster.GUI.ActionState updatedStatus) {
        if (status != updatedStatus) {
            status = updatedStatus;
            Toolbar toolbarBase = (Toolbar) findViewById(R.id.relLayout_actionbar_root);
            if (toolbarBase != null) {
                int[] size = BitmapLoader.readBitmapSize(null, null, R.drawable.settings, null);
                ImageView statusIcon = (ImageView) toolbarBase.findViewById(R.id.imageView_settings_helper);
                if (statusIcon != null) {
                    float padding = DeviceUtils.dpToPx(16, TelrodorApp.getContext());
                    RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) statusIcon.getLayoutParams();
                    // Icon width is the settings drawable's width minus what DeviceUtils.dpToPx
                    // returns for 16. Example: 144 minus 48 gives 96.
                    iconParams.width = size[0] - (int) padding;
                    statusIcon.setLayoutParams(iconParams);
                }
                ImageView preview = (ImageView) toolbarBase.findViewById(R.id.imageView_icon);
                if (preview != null) {
                    // GOOD, NORMAL and BAD each pick a background image; NOTHING leaves the
                    // current image but still makes the view visible.
                    if (status == com.telrodor.gamebooster.GUI.ActionState.GOOD) {
                        preview.setImageBitmap(BitmapLoader.decodeBitmap(null, null, R.drawable.app_bg_green, null));
                    } else if (status == com.telrodor.gamebooster.GUI.ActionState.NORMAL) {
                        preview.setImageBitmap(BitmapLoader.decodeBitmap(null, null, R.drawable.app_bg_yellow, null));
                    } else if (status == com.telrodor.gamebooster.GUI.ActionState.BAD) {
                        preview.setImageBitmap(BitmapLoader.decodeBitmap(null, null, R.drawable.app_bg_red, null));
                    }
                    preview.setVisibility(View.VISIBLE);
                }
            }
            if (appBackground == null) {
                appBackground = (ImageView) findViewById(R.id.imageView_app_background);
            }
            if (appBackground != null) {
                // The app background comes from the cache when present; otherwise it is loaded and
                // cached, and a failed load falls back to the APPBACKGROUND colour.
                Bitmap cachedBitmap = getBitmap(R.drawable.app_bg);
                if (cachedBitmap != null) {
                    appBackground.setImageBitmap(cachedBitmap);
                } else {
                    cachedBitmap = BitmapLoader.loadLayeredResource(R.drawable.app_bg, -1, -1);
                    if (cachedBitmap != null) {
                        putBitmap(R.drawable.app_bg, cachedBitmap);
                        appBackground.setImageBitmap(cachedBitmap);
                    } else {
                        appBackground.setBackgroundColor(getResources().getColor(R.color.APPBACKGROUND));
                    }
                }
            }
        }
    }

    private void setupPromoView() {
        // The popup is created once, but showBackground is called on the splash layout each time
        // the startup view is built.
        if (promoView == null) {
            promoView = new com.telrodor.gamebooster.GUI.SplashPopup(this);
        }
        promoView.showBackground(splashLayout);
    }

    final void refreshPromoView() {
        // Calls hide on the popup, so the splash layout is no longer used by it; does nothing
        // before setupPromoView has run.
        if (promoView != null) {
            promoView.hide(this, splashLayout);
        }
    }

    private void setupTileRefresh() {
        // Like setupMainTable, but the query result goes to a StartupListener.
        if (contentStore == null) {
            contentStore = new SimpliDatabaseHelper(activity);
            contentStore.ensureTable(DataRequestType.MAINTABLE, DATABASE_RETRY_COUNT);
        }
        contentStore.queryAll(new StartupListener(this), DataRequestType.MAINTABLE, DATABASE_RETRY_COUNT);
    }

    final void openSettings() {
        if (fragments != null && overlay != null) {
            // The background is captured after the overlay is made visible and before the
            // navigator switches to settings, so the snapshot holds the screen as it was before
            // the switch.
            overlay.setVisible(true);
            BaseActivity.trackEvent(true, "SystemTracking", "Open_SettingsFragment", "Settings_Button");
            captureBackground();
            fragments.onFragmentSwitch(null, com.telrodor.gamebooster.GUI.FragmentType.SETTINGS);
        }
    }
}
