/*
 * Finds the package name of the app that installed this app and caches it for the process,
 * returning an empty string when none is known.
 */
package com.app.meta.sdk.device.check;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class InstallerUtil {
    public static String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    /**
     * Null means not yet looked up; once set, even to an empty string after a failure, the lookup
     * never runs again.
     */
    private static String installerCache;

    public static String getInstallerPackage(Context context) {
        if (installerCache != null) {
            return installerCache;
        }

        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // From API R the install source API is tried first; on older versions installerCache
            // is still null at this point, so the legacy call below always runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo installSourceInfo = pm.getInstallSourceInfo(packageName);
                if (installSourceInfo != null) {
                    installerCache = installSourceInfo.getInstallingPackageName();
                }
            }
            if (TextUtils.isEmpty(installerCache)) {
                installerCache = pm.getInstallerPackageName(packageName);
            }
            // An unknown installer gives null, stored as an empty string so callers never receive
            // null.
            if (installerCache == null) {
                installerCache = "";
            }
            return installerCache;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        installerCache = "";
        return "";
    }
}
