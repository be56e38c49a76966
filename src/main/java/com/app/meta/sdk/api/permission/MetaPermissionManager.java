/*
 * Exposes a process-wide singleton that checks and requests two permissions, overlay windows and
 * usage access, by forwarding each check to PermissionChecker and each request to the shared
 * PermissionHelper.
 */
package com.app.meta.sdk.api.permission;

import android.content.Context;

import com.app.meta.sdk.permission.PermissionChecker;
import com.app.meta.sdk.permission.PermissionHelper;

/**
 * 权限接口功能
 */
public class MetaPermissionManager {
    private static final MetaPermissionManager instance = new MetaPermissionManager();

    public static MetaPermissionManager getInstance() {
        return instance;
    }

    public boolean hasAlertWindowPermission(Context context) {
        return PermissionChecker.isOverlayPermissionGranted(context);
    }

    public void requestAlertWindowPermission(Context context) {
        // The two request methods differ only in the permission type they pass to PermissionHelper.
        PermissionHelper.instance.gotoPermissionPage(context, PermissionChecker.TYPE_DRAWING_OVERLAYS);
    }

    public boolean hasUsagePermission(Context context) {
        return PermissionChecker.isUsageAccessGranted(context);
    }

    public void requestUsagePermission(Context context) {
        PermissionHelper.instance.gotoPermissionPage(context, PermissionChecker.TYPE_USAGE_ACCESS);
    }
}
