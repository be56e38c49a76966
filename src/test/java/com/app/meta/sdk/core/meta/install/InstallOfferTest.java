/*
 * Tests the install-offer path from start to report under Robolectric. Starting advertiser 101
 * stores one installing offer. A package-added broadcast for a package with Google Play as its
 * installer then sends one app_install track event and removes the stored offer. After the refetch
 * that follows the report, the wall listener is told the advertiser is installed. The listener
 * fails the test on any complete or reward callback, so only the install callback can pass. The
 * helper stored() reads the stored-offer count from a worker thread for each check.
 */
package com.app.meta.sdk.core.meta.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import stubs.server.MetaStubServer;

/** The install offer job, alone in its class: the receiver is registered on the first test's application. */
@RunWith(RobolectricTestRunner.class)
public class InstallOfferTest {

    /**
     * Blocks on join, so the caller gets the count synchronously while the query runs on a
     * common-pool thread; a failing query is rethrown by join and fails the test instead of
     * yielding a count.
     */
    private static int stored() { // Room refuses the main thread
        return CompletableFuture.supplyAsync(() -> InstallOfferHelper.getInstance().getInstallingOffers().size()).join();
    }

    @Test
    public void installFromPlayIsReportedAndHeard() throws Exception {
        MetaStubServer server = TestServer.start();
        TestServer.register("player-5");
        Context app = MetaSDK.getInstance().getContext();
        MetaOfferWallManager manager = MetaOfferWallManager.getInstance();
        List<MetaAdvertiser> installed = new ArrayList<>();
        manager.registerOfferWallStatusChangeListener(new MetaOfferWallManager.OfferWallStatusChangeListener() {
            public void onAdvertiserInstalled(MetaAdvertiser advertiser) { installed.add(advertiser); }
            public void onOfferComplete(MetaAdvertiser advertiser, MetaOffer offer) { fail(); }
            public void onOfferReward(MetaAdvertiser advertiser, MetaOffer offer) { fail(); }
        });
        manager.startAdvertiser(app, TestServer.advertiser(app, 101));
        // Waits until startAdvertiser has written exactly one installing offer, so the broadcast
        // below has a stored entry to match and remove.
        TestServer.await(() -> stored() == 1);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.puzzlequest";
        // The package must exist in the shadow package manager, with the Play store named as its
        // installer, before the broadcast is sent; otherwise the receiver would see a package that
        // is not there.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(info.packageName, "com.android.vending");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        TestServer.await(() -> { // the finish report is followed by a refetch two seconds later
            // Each poll moves the main looper clock on by 100 ms, so the refetch that is due two
            // seconds after the report can run; the main looper only runs work that is due when
            // the test idles it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !installed.isEmpty();
        });
        assertEquals(101, installed.get(0).getId());
        assertTrue(installed.get(0).getInstallOffer().isFinishedStatus());
        // The finish report has removed the stored installing offer, so the count drops from 1 to
        // 0.
        assertEquals(0, stored());
        // The key is the exact query the server saw: advertiser 101, event name app_install and an
        // empty value, counted once.
        assertEquals(Integer.valueOf(1), server.trackCounts().get("/track/event?adv=101&name=app_install&value="));
    }
}
