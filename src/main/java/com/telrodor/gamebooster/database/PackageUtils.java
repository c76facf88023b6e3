/*
 * Static helpers that ask the PackageManager whether a package is installed and load an app's icon
 * scaled through DeviceUtils.fitDrawable.
 */
package com.telrodor.gamebooster.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class PackageUtils {

    public PackageUtils() {
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        boolean packageInstalled = false;
        // A null or empty name or a null context counts as not installed. Otherwise getPackageInfo
        // throwing NameNotFoundException or a runtime error also yields false.
        if (packagename != null && !packagename.isEmpty() && context != null) {
            PackageManager pm = context.getPackageManager();

            try {
                pm.getPackageInfo(packagename, 0);
                packageInstalled = true;
            } catch (RuntimeException | PackageManager.NameNotFoundException e) {
            }
        }
        return packageInstalled;
    }

    /**
     * Returns the app icon, or the default activity icon when the app has none, passed through
     * fitDrawable at 100 by 100. An unknown package gives the unscaled default icon. An
     * out-of-memory or runtime error gives null.
     */
    public static Drawable loadAppIcon(Context ctx, String pkg) {
        PackageManager pm = ctx.getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            if (ctx != null) {
                PackageManager pkm = ctx.getPackageManager();
                Drawable d = pkm.getApplicationIcon(ai);
                if (d == null) {
                    d = pkm.getDefaultActivityIcon();
                }
                d = DeviceUtils.fitDrawable(ctx, d, 100, 100);
                if (d != null) {
                    icon = d;
                }
            }
        } catch (PackageManager.NameNotFoundException nex) {
            icon = pm.getDefaultActivityIcon();
        } catch (OutOfMemoryError oex) {
            oex.printStackTrace();
        } catch (RuntimeException rex) {
            rex.printStackTrace();
        }
        return icon;
    }
}
