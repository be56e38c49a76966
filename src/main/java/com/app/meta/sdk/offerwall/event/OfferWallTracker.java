/*
 * Fires tracking URLs for advertiser and offer lifecycle events: impressions, clicks, first open,
 * uninstall, install and hourly app usage. Clicks and impressions pass their URL lists straight to
 * ServerClock. Event URLs go through sendEventTracking, which fills in the __EVENT_NAME__ and
 * __EVENT_VALUE__ placeholders. First open, uninstall and usage run on the ThreadPoolFactory
 * executor and use TrackStateStore to remember what was already sent. That way first open and
 * uninstall go out once per advertiser, and usage resumes from the last stored report time.
 */
package com.app.meta.sdk.offerwall.event;

import android.content.Context;

import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.app.meta.sdk.offer.duration.UsageTimeHelper;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.app.meta.sdk.internal.store.TrackStateStore;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.internal.util.PackageUtil;
import com.app.meta.sdk.internal.util.TimeUtil;
import com.app.meta.sdk.executor.ThreadPoolFactory;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class OfferWallTracker {

    private static final String TAG = "AppMetaOfferWallTrack";

    public static void trackAdvertiserClick(Context context, MetaAdvertiser advertiser) {
        if (context == null || advertiser == null) {
            return;
        }
        AppLogger.log(TAG, "trackAdvertiserClick: " + advertiser.getName());
        ServerClock.getInstance().trackUrls(context, advertiser.getClickTrackingUrlList());
    }

    /**
     * synchronized only guards submitting the task; the check and the record happen later on the
     * executor thread.
     */
    public static synchronized void trackAdvertiserFirstOpen(final Context context,
                                                             final MetaAdvertiser advertiser) {
        if (context == null || advertiser == null) {
            return;
        }
        ThreadPoolFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Already reported for this advertiser id, so nothing is sent.
                if (TrackStateStore.instance
                        .getFirstOpenIds(context).contains(advertiser.getId())) {
                    return;
                }
                AppLogger.log(TAG, "trackAdvertiserFirstOpen: " + advertiser.getName());
                sendEventTracking(context, advertiser,
                        "app_first_open", null);
                // Recorded after sending even when the advertiser has no event URLs, so the event
                // is never tried again.
                TrackStateStore.instance
                        .addFirstOpenId(context, advertiser.getId());
            }
        });
    }

    public static void trackAdvertiserImp(Context context, MetaAdvertiser advertiser) {
        if (context == null || advertiser == null) {
            return;
        }
        AppLogger.log(TAG, "trackAdvertiserImp: " + advertiser.getName());
        ServerClock.getInstance().trackUrls(context, advertiser.getImpTrackingUrlList());
    }

    /**
     * Same once-only pattern as first open, keyed by the uninstall id set.
     */
    public static synchronized void trackAdvertiserUninstall(final Context context,
                                                             final MetaAdvertiser advertiser) {
        if (context == null || advertiser == null) {
            return;
        }
        ThreadPoolFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (TrackStateStore.instance
                        .getUninstallIds(context).contains(advertiser.getId())) {
                    return;
                }
                AppLogger.log(TAG, "trackAdvertiserUnInstall: " +
                        advertiser.getName());
                sendEventTracking(context,
                        advertiser, "app_remove", null);
                TrackStateStore.instance
                        .addUninstallId(context, advertiser.getId());
            }
        });
    }

    public static void trackOfferClick(Context context, MetaOffer offer) {
        if (context == null || offer == null) {
            return;
        }
        AppLogger.log(TAG, "trackOfferClick: " + offer.getName());
        ServerClock.getInstance().trackUrls(context, offer.getClickTrackingUrlList());
    }

    /**
     * Each event URL gets the event name and value put into its placeholders and is sent on its
     * own. A null value becomes an empty string, and a null or empty URL list sends nothing.
     */
    private static void sendEventTracking(Context context, MetaAdvertiser advertiser, String eventName, String eventValue) {
        if (context == null || advertiser == null) {
            return;
        }
        ArrayList<String> eventUrls = advertiser.getEventTrackingUrlList();
        if (eventUrls == null || eventUrls.isEmpty()) {
            return;
        }
        for (String eventTrackerUrl : eventUrls) {
            String newEventTrackerUrl = eventTrackerUrl.replace("__EVENT_NAME__", eventName)
                    .replace("__EVENT_VALUE__", eventValue != null ? eventValue : "");
            ServerClock.getInstance().trackUrl(context, newEventTrackerUrl);
        }
    }

    /**
     * Takes a raw URL list instead of an advertiser, so install events can be sent without a
     * MetaAdvertiser. The value placeholder is always emptied.
     */
    public static void trackAdvertiserInstall(Context context, String advertiserName,
                                              ArrayList<String> urlList) {
        if (context == null || urlList == null || urlList.isEmpty()) {
            return;
        }
        AppLogger.log(TAG, "trackAdvertiserInstall: " + advertiserName);
        for (String eventTrackerUrl : urlList) {
            String newEventTrackerUrl = eventTrackerUrl
                    .replace("__EVENT_NAME__", "app_install").
                            replace("__EVENT_VALUE__", "");
            ServerClock.getInstance().trackUrl(context, newEventTrackerUrl);
        }
    }

    public static void trackAdvertiserAppUsage(final Context context, final MetaAdvertiser advertiser) {
        // Advertisers whose isInitStatus is true are skipped.
        if (context == null || advertiser == null || advertiser.isInitStatus()) {
            return;
        }
        ThreadPoolFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The start point falls back in order: the stored last report time, then the
                // package install time, then the install offer's completion time. If every step
                // gives 0, there is nothing to measure.
                long lastReportTime = TrackStateStore.instance
                        .getLastUsageReportTime(context, advertiser.getId());
                if (lastReportTime == 0) {
                    lastReportTime = PackageUtil.getInstallTime(context, advertiser.getPackageName());
                    if (lastReportTime == 0) {
                        MetaOffer installOffer = advertiser.getInstallOffer();
                        if (installOffer != null) {
                            lastReportTime = installOffer.getCompleteTime();
                        }
                    }
                }
                if (lastReportTime == 0) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                AppLogger.log(TAG, "trackAdvertiserAppUsage, " + advertiser.getName()
                        + ", lastReportTime: " + lastReportTime + ", currentTime: " + currentTime);
                // Both bounds pass through TimeUtil before the scan. The loop then walks one-hour
                // windows from startTime until a window reaches endTime.
                long startTime = TimeUtil.toStartTime(lastReportTime);
                long endTime = TimeUtil.toEndTime(currentTime);
                // Example: with startTime T and endTime T plus 2.5 hours, the windows [T, T+1h],
                // [T+1h, T+2h] and [T+2h, T+3h] are checked. The third stops the loop because T+3h
                // reaches endTime.
                while (true) {
                    long usageEndTime = startTime + 60 * 60 * 1000; // 1 hour
                    long usage = UsageTimeHelper.getInstance(context)
                            .getUseTime(advertiser.getPackageName(), startTime, usageEndTime);
                    // Windows with one minute of use or less are not reported but still move the
                    // scan forward.
                    if (usage > 60 * 1000) { // > 1 分钟
                        AppLogger.log(TAG, "trackAdvertiserAppUsage, " + advertiser.getName()
                                + ", startTime: " + startTime + ", usageEndTime: "
                                + usageEndTime + ", endTime: " + endTime + ", usageTime: " + usage + "ms");
                        try {
                            JSONObject json = new JSONObject();
                            json.put("beginTime", startTime);
                            json.put("endTime", usageEndTime);
                            json.put("usage", usage);
                            // The usage JSON is URL-encoded so it can sit inside the tracking URL
                            // as the event value.
                            String encodedUsage = URLEncoder.encode(json.toString(), "UTF-8");
                            sendEventTracking(context, advertiser, "app_usage", encodedUsage);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                    if (usageEndTime >= endTime) {
                        // Stores one hour before endTime, so the next run starts from a point an
                        // hour before this run's end and reads the final hour again.
                        TrackStateStore.instance.setLastUsageReportTime(context, advertiser.getId(), // 欠了1小时
                                endTime - 60 * 60 * 1000);
                        return;
                    }
                    startTime = usageEndTime;
                }
            }
        });
    }
}
