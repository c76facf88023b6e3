/*
 * Robolectric tests of MainActivity's startup. One launches it with two entries and expects a
 * two-row process list, the toolbar and settings icons, and ProcessListFragment in the full-screen
 * container. The other denies four permissions and expects exactly those to be requested while no
 * screen is shown. It then answers all of them as denied and still expects the process list.
 */
package com.telrodor.gamebooster;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessListFragment;
import com.telrodor.gamebooster.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app and its permission request. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startShowsToolbarSettingsIconAndProcessList() throws Exception {
        MainActivity activity = AppRun.launch("com.example.chat:Chat", "com.example.maps:Maps").get();
        ListView list = activity.findViewById(R.id.listView_content);
        // The adapter may not be set yet, so it is checked for null before its count is read, and
        // the boolean from waitFor is asserted.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // The icon is searched only inside the action bar root, so it must sit within that layout.
        assertNotNull(activity.findViewById(R.id.relLayout_actionbar_root).findViewById(R.id.imageView_icon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_settings_icon).getVisibility());
        Fragment screen = activity.getFragmentManager().findFragmentById(R.id.relLayout_fullscreen_root);
        assertTrue(screen instanceof ProcessListFragment);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void deniedPermissionsAreAskedForAndStartupGoesOn() throws Exception {
        Device.install(RuntimeEnvironment.getApplication());
        // These are denied before the activity is built, so its startup sees all four as not
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.KILL_BACKGROUND_PROCESSES,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared as lists, so both the permissions and their order must match.
        assertEquals(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.KILL_BACKGROUND_PROCESSES, Manifest.permission.RECEIVE_BOOT_COMPLETED),
                Arrays.asList(request.requestedPermissions));
        assertEquals(null, activity.getFragmentManager().findFragmentById(R.id.relLayout_fullscreen_root));

        // One result for each requested permission, all denied, as if the user refused every one.
        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // The result of waitFor is not asserted here, but the next line fails if the fragment
        // never appeared.
        AppRun.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.relLayout_fullscreen_root) != null);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.relLayout_fullscreen_root) instanceof ProcessListFragment);
    }
}
