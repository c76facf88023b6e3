/*
 * Drives one scripted session. Device installs the app and the listed apps, the launcher intent
 * starts MainActivity, Device.run lets it work for the given seconds, and each tap is followed by
 * three seconds of running. The report then reads the private status field by reflection, prints
 * the list rows and visible texts, and draws the decor view into a PNG. An ExitTrapped thrown by a
 * tap ends the tap loop but not the report.
 */
package com.telrodor.gamebooster.start;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrodor.gamebooster.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as the Android launcher does, under Robolectric, then prints what
 * the main screen shows and writes a screenshot to target/screen.png. Run it as the README says:
 * mvn -q test -Dtest=AppStart -Dapps="com.example.chat:Chat,com.example.maps:Maps" -Dtaps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Native graphics mode makes draw produce real pixels, so the screenshot shows the screen.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Install comes first, so permissions and service bindings exist before the launch.
        Device.install(app);
        // With no apps property the split gives one empty entry, which runApps skips.
        Device.runApps(app, System.getProperty("apps", "").split(","));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume and makes it visible, as a
        // launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A missing or non-numeric seconds property gives 8, so the app runs for 8000 ms.
        Device.run(Long.getLong("seconds", 8) * 1000);
        // Taps as a user makes them: a view's id name, or "row:N" for the list's row N.
        for (String tap : System.getProperty("taps", "").split(",")) {
            // Empty entries, for example from a trailing comma, are skipped.
            if (!tap.isEmpty()) {
                System.out.println("tap: " + tap);
                try {
                    tap(activity, tap);
                } catch (Device.ExitTrapped exit) {
                    // The app ends its process after starting the game or the store page, and the
                    // device ends the app there: the run ends with what the app started.
                    Intent started = shadowOf(app).getNextStartedActivity();
                    // The next recorded activity start shows where the app was headed when it
                    // ended.
                    System.out.println("app ended, " + exit.getMessage() + ", after starting: "
                            + (started == null ? "nothing" : started.toUri(0)));
                    break;
                }
                // Each tap gets three seconds for the app's threads and main looper to react.
                Device.run(3000);
            }
        }

        // getDeclaredField throws NoSuchFieldException if MainActivity has no status field, and
        // that fails the run.
        Field status = MainActivity.class.getDeclaredField("status");
        status.setAccessible(true);
        System.out.println("status: " + status.get(activity));
        View root = activity.getWindow().getDecorView();
        ListView list = root.findViewById(com.telrodor.gamebooster.R.id.listView_content);
        // Rows are printed only while the list is on screen; texts skips the list's contents, so
        // they are not printed twice.
        if (list != null && list.isShown()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each text starts with " | ", so trim drops the row's leading separator.
                System.out.println("row: " + texts(list.getChildAt(i), new StringBuilder()).toString().trim());
            }
        }
        System.out.println("visible texts: " + texts(root, new StringBuilder()));
        // After setup the decor view has its laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream does not create directories; Maven's target directory is expected to
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void tap(MainActivity activity, String tap) {
        View root = activity.getWindow().getDecorView();
        if (tap.startsWith("row:")) {
            ListView list = root.findViewById(com.telrodor.gamebooster.R.id.listView_content);
            // For "row:2", 2 is both the child index and the position and id passed to the click.
            int row = Integer.parseInt(tap.substring(4));
            list.performItemClick(list.getChildAt(row), row, row);
            return;
        }
        // The name is looked up among the ids of the app's own package.
        View view = root.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName()));
        // A ButtonView takes its taps on the root of its inner layout.
        View inner = view.findViewById(com.telrodor.gamebooster.R.id.relLayout_btn_root);
        (inner != null ? inner : view).performClick();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A hidden view and its whole subtree add nothing.
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        // ListView rows are not walked here; start prints them itself.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
