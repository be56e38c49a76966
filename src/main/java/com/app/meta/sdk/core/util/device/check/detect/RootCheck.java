/*
 * Root check: an su binary or the Superuser app on the usual system paths, or a build signed with
 * test keys.
 */
package com.app.meta.sdk.core.util.device.check.detect;

import android.os.Build;

import java.io.File;

public class RootCheck {

    private static final String[] PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/bin/failsafe/su", "/system/app/Superuser.apk",
    };

    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
