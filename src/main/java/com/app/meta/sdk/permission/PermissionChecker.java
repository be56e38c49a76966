/*
 * Reports whether the app holds usage access or the draw-over-other-apps permission. These type
 * constants are the values PermissionHelper accepts.
 */
package com.app.meta.sdk.permission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.app.meta.sdk.internal.util.AppLogger;

public class PermissionChecker {
    public static final int TYPE_USAGE_ACCESS = 0;          // 查看使用情况权限
    public static final int TYPE_DRAWING_OVERLAYS = 1;      // 悬浮窗权限

    public static boolean isOverlayPermissionGranted(Context context) {
        // Settings.canDrawOverlays is available from API level 23.
        return Settings.canDrawOverlays(context);
    }

    /**
     * Asks AppOps about the usage-stats op for this app's uid. MODE_DEFAULT means no explicit
     * choice was made, so the manifest permission check decides. Any other mode counts as granted
     * only when it is MODE_ALLOWED.
     */
    public static boolean isUsageAccessGranted(Context context) {
        AppOpsManager appOpsMgr = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        boolean granted;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(Manifest
                    .permission
                    .PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        AppLogger.log("RCoinTask", "isGrantedUsagePremission, granted : " +
                granted);
        return granted;
    }
}
