/*
 * Static helpers used across the app: display metrics and unit conversion, view capture and
 * drawable scaling, Scanner factories, a sleep loop, a root check, HTTPS redirect resolution and
 * posting, and the rating-popup and tracking flow. The rating flow uses the main table through
 * SimpliDatabaseHelper, calling ensureTable before loading or querying it. It also wires
 * PopUpManager views to PlayStoreOpener and RatingPopupCloseListener. postToStream resolves one
 * redirect hop through followRedirect before it opens its own POST connection. No state is kept
 * between calls.
 */
package com.telrodor.gamebooster.database;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telrodor.gamebooster.BoostMode;
import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.GUI.ButtonView;
import com.telrodor.gamebooster.GUI.BaseActivity;
import com.telrodor.gamebooster.GUI.PopUpManager;
import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class DeviceUtils
{
    /**
     * Reads the default display's metrics from the WindowManager; the result is in pixels for the
     * current orientation.
     */
    public static Point getScreenSize(Context context)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static float dpToPx(int dp, Context context)
     {
       // Uses the display density without rounding: at density 2.0, 16 dp gives 32.0 px.
       return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
     }

    public static int getStatusBarHeight(Context context)
    {
        int statusBarHeight = 0;
        // Looks up the platform dimension by name; returns 0 when the platform defines no such
        // resource.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static String formatDate(long millisec, String format) {
        SimpleDateFormat dateFormat = null;
        String returnVal = "";
        try {
            // An invalid or null pattern throws inside the try, giving an empty string; formatting
            // uses the default locale and time zone.
            dateFormat = new SimpleDateFormat(format);
            returnVal = dateFormat.format(new Date(millisec));
        }
        catch (Exception e)
        {

        }
        return returnVal;
    }

    public static Bitmap captureView(View view)
    {
        Bitmap viewBitmap = null;
        // A view that has not been laid out has zero size and gets null; an OutOfMemoryError also
        // leaves the result null.
        if(view.getWidth() > 0 && view.getHeight() > 0)
        {
            try {
                viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                if(viewBitmap != null) {
                    Canvas canvas = new Canvas(viewBitmap);
                    Drawable backgroundDrawable = view.getBackground();
                    // The background drawable is painted first, or the canvas is cleared to
                    // transparent, before the view draws itself on top.
                    if (backgroundDrawable != null)
                        backgroundDrawable.draw(canvas);
                    else
                        canvas.drawColor(Color.TRANSPARENT);
                    if(!viewBitmap.isRecycled())
                        view.draw(canvas);
                }
            }catch(OutOfMemoryError oomErr)
            {
                oomErr.printStackTrace();
            }
        }
        return viewBitmap;
    }

    // Shrinks the drawable to fit the given bounds while keeping its aspect ratio
    public static Drawable fitDrawable(Context context, Drawable drawable, int width, int height)
    {
        Drawable drawableLoaded = drawable;
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Cross-multiplying compares aspect ratios without float division. In the other branch,
        // 100x200 into 100x100 gives width 100*100/200 = 50. A drawable without an intrinsic size
        // reports -1 and is returned unscaled.
        if(drawableWidth > width || drawableHeight > height)
        {
            // The side that overshoots its bound the most is scaled to it. Example: 200x100 into
            // 100x100 gives height 100*100/200 = 50, so 100x50.
            if(drawableWidth * height > drawableHeight * width)
                height = drawableHeight * width / drawableWidth;
            else
                width = drawableWidth * height / drawableHeight;
            drawableLoaded = scaleBitmapDrawable(context, drawable, width, height);
        }
        return drawableLoaded;
    }

    public static Drawable scaleBitmapDrawable(Context context, Drawable drawable, int newWidth, int newHeight)
    {
        Drawable newDrawable = drawable;
        // Only BitmapDrawables are resized; any other drawable is returned as given.
        if(newDrawable != null && newDrawable instanceof BitmapDrawable)
        {
            Bitmap bitmap = ((BitmapDrawable) newDrawable).getBitmap();
            // Filtering is off, so scaling picks the nearest pixels instead of smoothing; the
            // source bitmap is left as it is.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
            newDrawable = new BitmapDrawable(context.getResources(), newBitmap);
        }
        return newDrawable;
    }

    public static Scanner digitScanner(String val)
    {
        // Any run of non-digits separates tokens, so v1.23-b4 yields 1, 23 and 4.
        return new Scanner(val).useDelimiter("[^0-9]+");
    }

    public static Scanner delimitedScanner(String val, String delim)
    {
        // A null string gives an empty Scanner, and an empty delimiter keeps whitespace splitting.
        // The backslash makes a single punctuation delimiter literal, so . becomes \. ; a letter
        // would instead form a regex escape such as \d.
        return val != null ? (delim.isEmpty() ? new Scanner(val) : new Scanner(val).useDelimiter("\\" + delim)) : new Scanner("");
    }

    // Sleeps in steps until the timeout is reached; returns false if the thread died or was interrupted first
    public static boolean waitWhileAlive(int timeout, int sleepAmount)
    {
        Thread thisThread = Thread.currentThread();
        int sleepTime = 0;
        // An interrupt that arrives during sleep is caught, which clears the flag, so it is set
        // again and the wait ends.
        while (thisThread != null && thisThread.isAlive() && !thisThread.isInterrupted() && timeout > sleepTime)
        {
            try {
                // With timeout 1000 and steps of 300, the loop sleeps four times, reaching 1200,
                // and returns true; a timeout of 0 or less returns true at once.
                Thread.sleep(sleepAmount);
                sleepTime += sleepAmount;
            } catch (InterruptedException e) {
                e.printStackTrace();
                thisThread.interrupt();
            }
        }
        // True only when the full timeout elapsed without an interrupt; the interrupt flag stays
        // set for the caller to see.
        return thisThread == null || !thisThread.isAlive() || thisThread.isInterrupted() || timeout > sleepTime ? false : true;
    }

    public static boolean isRooted()
    {
        boolean rooted = false;
        String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/","/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/" };
        // Reports root when a file named su exists in any listed directory; the first hit ends the
        // scan.
        for (String path : paths) {
            File file = new File(path + "su");
            if (file != null && file.exists()) {
                rooted = true;
                break;
            }
        }

        return rooted;
    }

    public static void refreshMainEntry(Context context)
    {
        SimpliDatabaseHelper databaseHelper = new SimpliDatabaseHelper(context);
        // ensureTable runs before loading. Only the first loaded record has its timestamp bumped
        // and written back, and an empty table leaves nothing to do.
        databaseHelper.ensureTable(DataRequestType.MAINTABLE, 5);
        ArrayList<ProcessRecord> processRecords = databaseHelper.loadAll(DataRequestType.MAINTABLE, 5);
        if(processRecords != null && !processRecords.isEmpty())
        {
            ProcessRecord entry = processRecords.get(0);
            if(entry != null)
            {
                entry.bumpTimestamp();
                databaseHelper.updateObject(entry, DataRequestType.MAINTABLE, 3);
            }
        }
    }

    public static void scheduleRatingCheck(EventPoster eventPoster, Application application, BoostMode boostMode)
    {
        SimpliDatabaseHelper databaseHelper = new SimpliDatabaseHelper(application);
        databaseHelper.ensureTable(DataRequestType.MAINTABLE, 5);
        // The query's records go to a ShowDecisionCallback, which is given the mode, this helper
        // and the poster to act on them.
        databaseHelper.queryAll(new ShowDecisionCallback(boostMode, databaseHelper, eventPoster), DataRequestType.MAINTABLE, 5);
    }

    public static void setupRatingPopup(Application application, final Activity callingActivity, final PopUpManager ratingPopUpManager)
    {
        if(ratingPopUpManager != null)
        {
            View view = ratingPopUpManager.getView();
            if(view != null)
            {
                // Missing buttons are skipped, but the popup is still tracked and shown whenever
                // its view exists.
                ButtonView buttonView = (ButtonView) view.findViewById(R.id.buttonview_playstore_btn);
                if(buttonView != null)
                {
                    buttonView.setCallback(new PlayStoreOpener(ratingPopUpManager, application, callingActivity));
                }
                RelativeLayout relativeLayout =  (RelativeLayout) view.findViewById(R.id.relLayout_closebtn);
                if(relativeLayout != null)
                {
                    relativeLayout.setOnClickListener(new RatingPopupCloseListener(ratingPopUpManager));
                }
                BaseActivity.trackEvent(true, "SystemTracking", "Show_RatingPopUp", "RatingPopUp_Button");
                ratingPopUpManager.setVisible(true);
            }
        }
    }

    public static void trackBoostCount(BoostMode boostMode, int count)
    {
        // Only the 50th and 100th boost in BOOST mode send a tracking event; other counts and
        // modes do nothing.
        if (count == 50 || count == 100)
        {
            if(count == 50)
            {
                switch (boostMode)
                {
                    case BOOST:
                        BaseActivity.trackEvent(true, "SystemTracking", "Boost_Counts", "Boost_Count_50");
                        break;
                }
            }
            else if(count == 100)
            {
                switch (boostMode)
                {
                    case BOOST:
                        BaseActivity.trackEvent(true, "SystemTracking", "Boost_Counts", "Boost_Count_100");
                        break;
                }
            }
        }
    }

    // Replaces the app specific placeholders in the string resource
    public static String resolveAppString(Context context, int appResID)
    {
        // String.replace swaps every occurrence. The checks run in this order, so a placeholder
        // inside an inserted value is also replaced when a later check matches it: an app name
        // containing [PRODUCER] ends up with the producer's name.
        String returnVal = context.getResources().getString(appResID);
        if(returnVal.contains("[APPNAME]"))
            returnVal = returnVal.replace("[APPNAME]", context.getResources().getString(R.string.app_name));
        if(returnVal.contains("[APPTITLE]"))
            returnVal = returnVal.replace("[APPTITLE]", context.getResources().getString(R.string.app_title));
        if(returnVal.contains("[DESKTOP_PRODUCTNAME]"))
            returnVal = returnVal.replace("[DESKTOP_PRODUCTNAME]", context.getResources().getString(R.string.desktop_productname));
        if(returnVal.contains("[PRODUCER]"))
            returnVal = returnVal.replace("[PRODUCER]", context.getResources().getString(R.string.app_producer));
        return returnVal;
    }

    // Returns the redirect target, the given url if there is no redirect, or an empty string on failure
    public static String followRedirect(String urlStr, int timeout)
    {
        HttpsURLConnection connection = null;

        if(urlStr != null && !urlStr.isEmpty() && timeout > 0)
        {
            int responseCode = 0;
            boolean redirect = false;
            try
            {
                // A non-HTTPS url fails the cast and ends in the empty-string result.
                connection = (HttpsURLConnection) (new URL(urlStr).openConnection());
                if(connection != null)
                {
                    try
                    {
                        connection.setReadTimeout(timeout);
                        connection.setConnectTimeout(timeout);
                        // Automatic redirects are off so that the first hop's status and Location
                        // header can be read.
                        connection.setInstanceFollowRedirects(false);
                        connection.connect();
                        responseCode = connection.getResponseCode();
                        // Only 301, 302 and 303 count as redirects; any other status, errors
                        // included, returns the given url unchanged. A redirect without a Location
                        // header yields null.
                        if(responseCode != HttpURLConnection.HTTP_OK)
                            redirect = responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER;
                        connection.disconnect();
                        if (redirect)
                            urlStr = connection.getHeaderField("Location");
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        connection.disconnect();
                        urlStr = "";
                    }
                }
                else {
                    urlStr = "";
                }
            }
            catch(IOException | ClassCastException ioEx)
            {
                ioEx.printStackTrace();
                urlStr = "";
            }
        }
        else {
            urlStr = "";
        }

        return urlStr;
    }

    // Posts the writer's content to the resolved url and returns the response stream
    public static InputStream postToStream(HttpsURLConnection connection, String urlStr, int timeout, StringWriter stringWriter, String appVersion)
    {
        InputStream inputStream = null;
        if(urlStr != null  && !urlStr.isEmpty() && timeout > 0 && stringWriter != null)
        {
            try
            {
                // The connection argument is reassigned locally, so the caller's variable never
                // receives the opened connection. The returned stream is the only handle, and the
                // caller must close it.
                connection = null;
                urlStr = followRedirect(urlStr, timeout);
                if(urlStr != null && !urlStr.isEmpty())
                {
                    // appVersion must be non-null; it is appended as a query parameter to the
                    // resolved url.
                    if(!appVersion.isEmpty())
                        urlStr = urlStr + "?AppVersion=" + appVersion;
                    connection = (HttpsURLConnection) (new URL(urlStr).openConnection());
                    if(connection != null)
                    {
                        try
                        {
                            connection.setReadTimeout(timeout);
                            connection.setConnectTimeout(timeout);
                            connection.setInstanceFollowRedirects(false);
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                            if(os != null)
                            {
                                // The body is encoded with the platform default charset.
                                os.write(stringWriter.toString().getBytes());
                                os.flush();

                                // An error status makes getInputStream throw, which is caught,
                                // leaving the result null and the connection released.
                                inputStream = connection.getInputStream();

                                inputStream = new BufferedInputStream(inputStream);
                            }
                            try
                            {
                                if(os != null)
                                    os.close();
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            connection.disconnect();
                        }
                    }
                }
            }
            catch(IOException | ClassCastException ioEx)
            {
                ioEx.printStackTrace();
            }
        }
        return inputStream;
    }

}
