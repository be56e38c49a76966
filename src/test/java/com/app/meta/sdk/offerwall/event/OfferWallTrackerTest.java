/*
 * Checks that the offer-wall tracker sends each event URL exactly once. An app_remove event is
 * sent for a started advertiser whose app is missing, an app_first_open event when an installed
 * advertiser is started, and an app_usage event per finished hour. Install finishes for two
 * advertisers are reported first and awaited through OfferFinishReporter. TrackStateStore then
 * records what has been sent. Each trigger is fired twice, and the server's track counts are
 * compared after a pause, which proves the once-only rule.
 */
package com.app.meta.sdk.offerwall.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.app.meta.sdk.internal.store.TrackStateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.MetaStubServer;

/** The tracking that preDeal and the start button set off: uninstall and first open once, hourly usage. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTrackerTest {
    /**
     * One hour in milliseconds; usage is grouped into whole local hours.
     */
    private static final long HOUR = 3_600_000L;
    private static final String EVENT = "/track/event?adv=";

    private final Context app = MetaSDK.getInstance().getContext();
    private final TrackStateStore store = TrackStateStore.instance;

    /**
     * Adds a usage event for the package's Main activity to the shadow UsageStatsManager.
     */
    private void event(String packageName, long time, int type) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder
                .buildEvent().setPackage(packageName).setClass("Main").setTimeStamp(time).setEventType(type).build());
    }

    @Test
    public void uninstallFirstOpenAndUsageGoThroughEventUrls() throws Exception {
        MetaStubServer server = TestServer.start();
        TestServer.register("player-5");
        Set<Long> finished = ConcurrentHashMap.newKeySet();
        OfferFinishReporter.instance.addListener((advertiserId, offerId, isInstall) -> finished.add(offerId));
        ServerClock.getInstance().reportOfferFinish(app, 101, 1011, true, "");
        ServerClock.getInstance().reportOfferFinish(app, 102, 1021, true, "");
        TestServer.await(() -> finished.size() == 2);

        // Package 102 is not installed, so this fetch puts it in the uninstall set; the second
        // fetch checks that app_remove is not sent again.
        TestServer.advertiser(app, 102); // started, but its app is gone
        TestServer.await(() -> store.getUninstallIds(app).contains(102L));
        TestServer.advertiser(app, 102);

        long now = System.currentTimeMillis();
        // Start of the current local hour; the sessions below fall in the two hours before it.
        long hour = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.HOURS).toInstant().toEpochMilli();
        String pkg = "com.example.puzzlequest";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = now - 3 * HOUR;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Each session stays within one hour, so the first hour gets 10 minutes and the second
        // gets only 30 seconds.
        event(pkg, hour - 2 * HOUR + 300_000, Event.MOVE_TO_FOREGROUND);
        event(pkg, hour - 2 * HOUR + 900_000, Event.MOVE_TO_BACKGROUND); // 10 minutes
        event(pkg, hour - HOUR + 300_000, Event.MOVE_TO_FOREGROUND);
        event(pkg, hour - HOUR + 330_000, Event.MOVE_TO_BACKGROUND); // half a minute: not sent

        MetaAdvertiser advertiser = TestServer.advertiser(app, 101);
        MetaOfferWallManager.getInstance().startAdvertiser(app, advertiser); // opens the installed app
        TestServer.await(() -> store.getFirstOpenIds(app).contains(101L));
        // Started again after first open was stored, which must not send app_first_open a second
        // time.
        MetaOfferWallManager.getInstance().startAdvertiser(app, advertiser);

        // The value is URL-encoded JSON holding beginTime and endTime of the first full hour, and
        // usage of 600000 ms, which is the 10-minute session.
        String usage = EVENT + "101&name=app_usage&value=%7B%22beginTime%22%3A" + (hour - 2 * HOUR)
                + "%2C%22endTime%22%3A" + (hour - HOUR) + "%2C%22usage%22%3A600000%7D";
        Map<String, Integer> expected = Map.of(usage, 1, EVENT + "102&name=app_remove&value=", 1,
                EVENT + "101&name=app_first_open&value=", 1);
        TestServer.await(() -> server.trackCounts().keySet().containsAll(expected.keySet()));
        Thread.sleep(500); // room for a repeat to arrive
        Map<String, Integer> events = server.trackCounts();
        // Keeps only event URLs, so other tracked paths do not affect the comparison.
        events.keySet().removeIf(url -> !url.startsWith(EVENT));
        assertEquals(expected, events);
        assertTrue(store.getLastUsageReportTime(app, 101) >= hour); // the unfinished hour is read again next time
    }
}
