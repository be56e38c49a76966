/*
 * Drives a use-time offer from install to reward, and checks how UsageTimeHelper sums foreground
 * time. Device state is faked with shadow usage events and with the app-ops mode for usage stats:
 * helpers add foreground/background pairs and switch usage access on or off. The first test must
 * run in order. The install is reported first. Offers are then checked while access is ignored,
 * and no report is sent. Access is then granted, and the status update raises the offer's time and
 * fires complete and reward. The second test traces which event pairs count.
 */
package com.app.meta.sdk.offer.duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.app.meta.sdk.core.meta.install.InstallOffer;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.app.meta.sdk.offerwall.event.OfferActionDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The use-time offer job, and how UsageTimeHelper turns usage events into time. */
@RunWith(RobolectricTestRunner.class)
public class UseTimeOfferTest {
    private static final String PKG = "com.example.farmtycoon";
    /**
     * One minute in milliseconds; every offset in the first test is a whole number of minutes
     * before now.
     */
    private static final long MIN = 60_000L;

    private final Context app = MetaSDK.getInstance().getContext();

    /**
     * Adds one usage event to the shadow UsageStatsManager, so later queries over a time range
     * include it.
     */
    private void event(String packageName, String className, long time, int type) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder
                .buildEvent().setPackage(packageName).setClass(className).setTimeStamp(time).setEventType(type).build());
    }

    /**
     * Records one session of the offer package's Main activity: foreground at from, background at
     * to.
     */
    private void played(long from, long to) {
        event(PKG, "Main", from, Event.MOVE_TO_FOREGROUND);
        event(PKG, "Main", to, Event.MOVE_TO_BACKGROUND);
    }

    /**
     * Sets the usage-stats app-ops mode for this app's uid, which is what decides whether usage
     * access counts as granted.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Each poll advances the main looper by 100 ms so posted listener callbacks run, until the
     * given event has been heard.
     */
    private static void idleUntil(List<String> heard, String event) {
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return heard.contains(event);
        });
    }

    @Test
    public void useTimeOfferIsReportedOnceUsageAccessShowsTheDuration() throws Exception {
        TestServer.start();
        TestServer.register("player-5");
        long now = System.currentTimeMillis();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // Installed 180 minutes ago; the active offer's start time is asserted to equal this
        // value.
        info.firstInstallTime = now - 180 * MIN;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A first session of 30 minutes (170 to 140 minutes ago), which is the time the offer
        // shows before the second session.
        played(now - 170 * MIN, now - 140 * MIN);
        // Access starts ignored so that the later check cannot report the duration yet.
        usageAccess(AppOpsManager.MODE_IGNORED);
        List<String> heard = new ArrayList<>();
        MetaOfferWallManager manager = MetaOfferWallManager.getInstance();
        manager.registerOfferWallStatusChangeListener(new MetaOfferWallManager.OfferWallStatusChangeListener() {
            public void onAdvertiserInstalled(MetaAdvertiser advertiser) { heard.add("installed " + advertiser.getId()); }
            public void onOfferComplete(MetaAdvertiser advertiser, MetaOffer offer) { heard.add("complete " + offer.getId()); }
            public void onOfferReward(MetaAdvertiser advertiser, MetaOffer offer) { heard.add("reward " + offer.getId()); }
        });
        AtomicInteger reports = new AtomicInteger();
        OfferActionDispatcher.getInstance().addListener(new OfferActionDispatcher.OfferActionListener() {
            public void onInstalled(InstallOffer offer, String installer, boolean valid) { }
            public void onFinishDuration(DurationOffer offer) { reports.incrementAndGet(); }
        });
        ServerClock.getInstance().reportOfferFinish(app, 102, 1021, true, ""); // as the install job leaves it
        // The heard list is filled from main-looper callbacks, so the test idles the looper rather
        // than asserting at once.
        idleUntil(heard, "installed 102");

        MetaAdvertiser advertiser = TestServer.advertiser(app, 102);
        MetaOffer offer = advertiser.getActiveOffer();
        assertSame(advertiser.getOffer(1022), offer);
        assertEquals(now - 180 * MIN, offer.getStartTime());
        // The 30 minutes of the first session are already shown while access is ignored.
        assertEquals(30 * MIN, offer.getCurrentTime());

        played(now - 100 * MIN, now - 60 * MIN); // long enough, but without usage access it stays queued
        // With access ignored, checkOffers must not call onFinishDuration, so reports stays 0.
        DurationOfferHelper.getInstance().checkOffers(app);
        assertEquals(0, reports.get());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        manager.updateAdvertiserStatus(app, Collections.singletonList(advertiser));
        // After the update the two sessions add up: 30 + 40 = 60 minutes.
        assertEquals(60 * MIN, offer.getCurrentTime());
        idleUntil(heard, "reward 1022");
        // The order matters: install first, then completion, then reward.
        assertEquals(Arrays.asList("installed 102", "complete 1022", "reward 1022"), heard);
        // A second update and check must still leave exactly one report, so a finished duration is
        // reported only once.
        manager.updateAdvertiserStatus(app, advertiser);
        DurationOfferHelper.getInstance().checkOffers(app);
        assertEquals(1, reports.get());
    }

    @Test
    public void onlyForegroundThenBackgroundPairsOfOneActivityCount() {
        // Arbitrary base time; the query window runs from t to t plus one minute.
        long t = 1_000_000_000L;
        event(PKG, "A", t, Event.MOVE_TO_BACKGROUND); // nothing before it
        event(PKG, "A", t + 1000, Event.MOVE_TO_FOREGROUND); // replaced by the next one
        event(PKG, "A", t + 2000, Event.MOVE_TO_FOREGROUND);
        event(PKG, "A", t + 5000, Event.MOVE_TO_BACKGROUND); // 3 s
        event("other.app", "X", t + 6000, Event.MOVE_TO_FOREGROUND);
        event(PKG, "B", t + 7000, Event.MOVE_TO_FOREGROUND); // left from another activity
        event(PKG, "C", t + 8000, Event.MOVE_TO_BACKGROUND);
        event(PKG, "A", t + 10000, Event.MOVE_TO_FOREGROUND);
        event(PKG, "A", t + 14000, Event.MOVE_TO_BACKGROUND); // 4 s
        event(PKG, "A", t + 20000, Event.MOVE_TO_FOREGROUND); // still open
        // Only the A pairs from 2 s to 5 s and from 10 s to 14 s count, giving 3000 + 4000 = 7000
        // ms. The lone background, the replaced foreground, the other app, the B-to-C switch and
        // the open foreground at 20 s add nothing.
        assertEquals(7000, UsageTimeHelper.getInstance(app).getUseTime(PKG, t, t + MIN));
    }
}
