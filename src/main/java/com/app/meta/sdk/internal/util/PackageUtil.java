/*
 * Package manager lookups: whether an app is installed, launching it, its install time, and this
 * app's own version and package name.
 */
package com.app.meta.sdk.internal.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * With flags 0, getPackageInfo throws NameNotFoundException for an unknown package; catching
     * every Exception and Error also turns any other lookup failure into false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception | Error e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // The launch intent is null when the package is missing or has no launcher activity, and
        // then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets the call work from a non-activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * First install time in milliseconds, or 0 when the package is not installed.
     */
    public static long getInstallTime(Context context, String packageName) {
        // Only NameNotFoundException is caught here, so other failures propagate, unlike
        // isAppInstalled.
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        return getOwnPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getOwnPackageInfo(context).versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's own package is always installed, so the checked exception is only rethrown
     * unchecked, which lets the version getters do without a throws clause.
     */
    private static PackageInfo getOwnPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
