/*
 * Tests PreDealHelper.preDeal on advertisers parsed from server-style JSON. It covers three
 * things. First, how a chain of use-time offers turns cumulative durations into a play time and a
 * spare time per offer. Second, how each time offer's start time comes from the install time, an
 * earlier offer's timestamps or a retention day, and which offer then becomes active. Third, when
 * an ongoing offer finishes its advertiser. The helper offer() writes minutes as the duration
 * condition and days as retentionTime inside custom_config.
 */
package com.app.meta.sdk.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** PreDealHelper's rules: splitting cumulative durations, offer start times, the two-hour finish. */
@RunWith(RobolectricTestRunner.class)
public class PreDealHelperTest {
    /**
     * MIN and DAY are in milliseconds. NOW is taken once when the class loads, so every offset in
     * the tests is measured from the same instant.
     */
    private static final long MIN = 60_000L;
    private static final long DAY = 24 * 60 * MIN;
    private static final long NOW = System.currentTimeMillis();

    private final Context app = MetaSDK.getInstance().getContext();

    /** An offer as the server sends it; minutes become its condition, days its retention. */
    private static String offer(long id, String category, String status, long minutes, int days, long asset, long complete) {
        // custom_config is a JSON string inside the JSON, so its inner quotes are escaped twice.
        return String.format("{\"id\":%d,\"category\":\"%s\",\"status\":\"%s\",\"condition\":{\"duration_ms\":%d},"
                        + "\"custom_config\":\"{\\\"retentionTime\\\":%d}\",\"asset_timestamp_ms\":%d,\"complete_timestamp_ms\":%d}",
                id, category, status, minutes * MIN, days, asset, complete);
    }

    private static String useTime(long id, String status, long minutes) {
        return offer(id, "use_time", status, minutes, 0, 0, 0);
    }

    private static String installed(long asset) {
        // An install offer, id 1, already finished, with its reward (asset) time and completion
        // time both set to the given time.
        return offer(1, "install", "finished", 0, 0, asset, asset);
    }

    /**
     * Parses advertiser 9. preDeal changes the parsed advertiser in place, and that same object is
     * returned for the assertions.
     */
    private MetaAdvertiser preDealt(String packageName, String status, String... offers) {
        MetaAdvertiser advertiser = new Gson().fromJson("{\"advertiser_id\":9,\"package_name\":\"" + packageName
                + "\",\"status\":\"" + status + "\",\"offers\":[" + String.join(",", offers) + "]}", MetaAdvertiser.class);
        PreDealHelper.preDeal(app, advertiser);
        return advertiser;
    }

    @Test
    public void consecutiveTimeOffersSplitTheirCumulativeDurations() {
        MetaAdvertiser advertiser = preDealt("p.split", "init", useTime(2, "finished", 30), useTime(3, "init", 60),
                useTime(4, "init", 90), offer(5, "activate", "init", 0, 0, 0, 0), useTime(6, "init", 100),
                offer(7, "use_time", "init", 200, 1, 0, 0));
        // Keeps the use-time offers 2, 3, 4, 6 and 7, in list order.
        List<MetaOffer> times = advertiser.getOfferList().stream().filter(MetaOffer::isUseTimeCategory).collect(Collectors.toList());
        // Earlier play time comes off a time offer that follows one; an activate offer or a retention breaks the chain.
        assertEquals(Arrays.asList(30L, 30L, 30L, 100L, 200L), times.stream().map(o -> o.getPlayDuration() / MIN).collect(Collectors.toList()));
        // The spare time is the earlier cumulative duration that was taken off: 0 for offer 2, 30
        // for offer 3 and 60 for offer 4. The chain-breaking offers 6 and 7 get 0.
        assertEquals(Arrays.asList(0L, 30L, 60L, 0L, 0L), times.stream().map(o -> o.getSpareTime() / MIN).collect(Collectors.toList()));
    }

    @Test
    public void timeOffersStartAtInstallRetentionDayOrThePreviousOffersTime() {
        // The package was first installed ten days ago.
        long installTime = NOW - 10 * DAY;
        PackageInfo info = new PackageInfo();
        info.packageName = "p.installed";
        info.firstInstallTime = installTime;
        shadowOf(app.getPackageManager()).installPackage(info);

        // The package is installed, so the time offer starts at its firstInstallTime (ten days
        // ago), not at the install offer's reward time of twenty days ago. It has begun, so it is
        // the active offer.
        MetaAdvertiser fromInstall = preDealt("p.installed", "ongoing", installed(NOW - 20 * DAY), useTime(2, "init", 60));
        assertEquals(installTime, fromInstall.getOffer(2).getStartTime());
        assertSame(fromInstall.getOffer(2), fromInstall.getActiveOffer());
        // The previous offer was rewarded at install plus 2 days and completed at install plus 1
        // day. The next offer starts at the later of the two, install plus 2 days.
        MetaAdvertiser afterAsset = preDealt("p.installed", "ongoing", installed(0),
                offer(2, "use_time", "finished", 30, 0, installTime + 2 * DAY, installTime + DAY), useTime(3, "init", 60));
        assertEquals(installTime + 2 * DAY, afterAsset.getOffer(3).getStartTime());
        // Reversed case: rewarded at install minus 1 day and completed at install plus 3 days, so
        // the start is install plus 3 days.
        MetaAdvertiser afterComplete = preDealt("p.installed", "ongoing", installed(0),
                offer(2, "use_time", "finished", 30, 0, installTime - DAY, installTime + 3 * DAY), useTime(3, "init", 60));
        assertEquals(installTime + 3 * DAY, afterComplete.getOffer(3).getStartTime());

        // Not installed: the install offer's reward time, moved by the retention days to the start of that day.
        MetaAdvertiser retained = preDealt("p.gone", "ongoing", installed(NOW - 30 * DAY), offer(2, "use_time", "init", 60, 1, 0, 0));
        ZoneId zone = ZoneId.systemDefault();
        assertEquals(Instant.ofEpochMilli(NOW - 29 * DAY).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli(),
                retained.getOffer(2).getStartTime());
        assertSame(retained.getOffer(2), retained.getActiveOffer());

        // A start still ahead leaves no offer active, even with a later one waiting.
        MetaAdvertiser ahead = preDealt("p.gone", "ongoing", installed(NOW - 60 * MIN),
                offer(2, "use_time", "init", 60, 2, 0, 0), offer(3, "activate", "init", 0, 0, 0, 0));
        assertTrue(ahead.getOffer(2).getStartTime() > NOW);
        assertNull(ahead.getActiveOffer());
    }

    @Test
    public void anOngoingOfferFinishesItsAdvertiserTwoHoursAfterCompletion() {
        // A completion 121 minutes ago is past two hours, so the advertiser is finished. A
        // completion 60 minutes ago leaves it ongoing.
        assertTrue(preDealt("p.gone", "ongoing", offer(2, "activate", "ongoing", 0, 0, 0, NOW - 121 * MIN)).isFinishedStatus());
        assertTrue(preDealt("p.gone", "ongoing", offer(2, "activate", "ongoing", 0, 0, 0, NOW - 60 * MIN)).isOnGoingStatus());
    }
}
