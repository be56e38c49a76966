/*
 * Opens the system settings screen for usage access or overlay permission, then polls every 500 ms
 * until the permission is granted. If an advertiser was passed, its detail screen opens at that
 * point. gotoPermissionPageForAdvertiser stores the advertiser in shared state and starts the
 * timer. The timer task checks the permission and, once it is granted, launches
 * AdvertiserDetailActivity and cancels the timer. Only one pending advertiser is held, so a later
 * call replaces it.
 */
package com.app.meta.sdk.permission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.ui.detail.AdvertiserDetailActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PermissionHelper {
    public static final PermissionHelper instance = new PermissionHelper();

    /**
     * Advertiser to show once permission is granted. When it is null, a grant only stops the timer
     * without opening anything.
     */
    private MetaAdvertiser pendingAdvertiser;
    /**
     * Created on demand and set back to null when cancelled, so the next request builds a fresh
     * timer.
     */
    private Timer pollTimer;

    private PermissionHelper() {
    }

    public boolean gotoPermissionPage(Context context, int type) {
        return gotoPermissionPageForAdvertiser(context, type, null);
    }

    /**
     * Returns true once a settings screen has opened and polling has started. An unknown type, or
     * two failed launches, returns false without changing the pending advertiser or the timer.
     */
    public boolean gotoPermissionPageForAdvertiser(Context context, int type, MetaAdvertiser advertiser) {
        if (type == PermissionChecker.TYPE_USAGE_ACCESS) {
            try {
                // The package URI points at this app's own entry. If starting it throws, the plain
                // settings intent is tried next.
                context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
            } catch (Exception | Error e) {
                try {
                    context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                } catch (Exception | Error e1) {
                    return false;
                }
            }
            pendingAdvertiser = advertiser;
            startPolling(context, type);
            return true;
        } else if (type == PermissionChecker.TYPE_DRAWING_OVERLAYS) {
            try {
                context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())));
            } catch (Exception | Error e) {
                try {
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                } catch (Exception | Error e1) {
                    return false;
                }
            }
            pendingAdvertiser = advertiser;
            startPolling(context, type);
            return true;
        } else {
            AppLogger.log("PermissionHelper", "gotoSettingPage fail, type is error!");
            return false;
        }
    }


    /**
     * Each call adds another 500 ms repeating task. All tasks share the one timer and end together
     * when it is cancelled.
     */
    private synchronized void startPolling(final Context context, final int type) {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                checkPermissionGranted(context, type);
            }
        };
        // Timer tasks run on the timer's own background thread, not on the caller's thread.
        pollTimer.schedule(task, 500L, 500L);
    }

    private synchronized void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    private void checkPermissionGranted(Context context, int type) {
        if (type == PermissionChecker.TYPE_USAGE_ACCESS) {
            // Nothing happens until a tick sees the grant. The detail launch then happens before
            // the timer is cancelled.
            if (PermissionChecker.isUsageAccessGranted(context)) {
                Log.d("PermissionHelper", "Get Usage permission");
                launchAdvertiserDetail(context);
                stopPolling();
            }
        } else if (type == PermissionChecker.TYPE_DRAWING_OVERLAYS) {
            if (PermissionChecker.isOverlayPermissionGranted(context)) {
                Log.d("PermissionHelper", "Get Alert Window Permission");
                launchAdvertiserDetail(context);
                stopPolling();
            }
        } else {
            AppLogger.log("PermissionHelper", "checkPermission fail, type is error!");
        }
    }

    /**
     * Sends the activity through a PendingIntent and falls back to a direct startActivity if
     * sending throws. Errors are logged and never rethrown.
     */
    private void launchAdvertiserDetail(Context context) {
        try {
            if (pendingAdvertiser == null) {
                return;
            }
            Intent intent = new Intent(context, AdvertiserDetailActivity.class);
            intent.putExtra("advertiser", pendingAdvertiser);
            // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP clears anything
            // above an existing detail screen in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is the clock cut down to an int, so back-to-back launches usually
            // get different codes. FLAG_UPDATE_CURRENT replaces extras only when a matching code
            // already exists; FLAG_IMMUTABLE is the mutability flag that Android 12 requires.
            PendingIntent pi = PendingIntent.getActivity(context,
                    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                pi.send();
            } catch (Exception e1) {
                try {
                    context.startActivity(intent);
                } catch (Exception e2) {
                    Log.e("PermissionHelper", "error : " + e2);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
