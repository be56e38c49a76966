/*
 * Tests impression tracking and starting an advertiser, with one MetaStubServer shared by every
 * test in the class and a fresh Activity per test. firstOfWall fetches the init wall to get
 * advertiser 101 with its request tracking id. start turns startAdvertiser's listener into "ok" or
 * "code message" and waits for it. Assertions read the server's per-path track counts and per-key
 * event counts, and poll first because the reports are sent on background threads.
 */
package com.app.meta.sdk.api.offerwall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.core.meta.install.InstallOffer;
import com.app.meta.sdk.core.meta.install.InstallOfferHelper;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MetaStubServer;

/** Impressions and starting an advertiser from the wall, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAdvertiserTest {

    /**
     * One server for the class: tracking URLs and redirects go through clients that keep their
     * connections to the server they first reached.
     */
    private static MetaStubServer server;
    /**
     * Each test instance builds and sets up its own activity; intents started from it are read
     * back through its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void startServer() throws Exception {
        // The static field outlives test instances, so only the first @Before starts the server.
        if (server == null) {
            server = TestServer.start();
        }
    }

    private MetaAdvertiser firstOfWall() {
        AtomicReference<MetaOfferWall> wall = new AtomicReference<>();
        MetaOfferWallManager.getInstance().requestOfferWall(activity, "init", 0, 10, new MetaOfferWallManager.RequestOfferWallListener() {
            @Override
            public void onSuccess(MetaOfferWall response) {
                wall.set(response);
            }

            // Failures are ignored here, so a failed wall request shows up as await timing out.
            @Override
            public void onFail(int code, String msg) {
            }
        });
        TestServer.await(() -> wall.get() != null);
        // With no installed packages, the first advertiser of the init wall is 101, as the
        // expected paths show.
        return wall.get().getAdvertiserList().get(0);
    }

    private String start(MetaAdvertiser advertiser) {
        AtomicReference<String> result = new AtomicReference<>();
        MetaOfferWallManager.getInstance().startAdvertiser(activity, advertiser, new MetaOfferWallManager.StartAdvertiserListener() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFail(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        TestServer.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void shownAdvertiserIsReportedOncePerRtIdAndItsImpressionUrlsHitOnce() throws Exception {
        MetaAdvertiser advertiser = firstOfWall();
        FrameLayout row = new FrameLayout(activity);
        // The row gets a 200 by 100 layout in the activity before it is tracked.
        activity.setContentView(row, new FrameLayout.LayoutParams(200, 100));

        MetaOfferWallManager.getInstance().trackAdvertiserShow(activity, advertiser, row);
        // A second show of the same advertiser with the same tracking id must not produce a second
        // report.
        MetaOfferWallManager.getInstance().trackAdvertiserShow(activity, advertiser, row);

        // The event key is the event type, the advertiser id and the tracking id, joined by
        // slashes.
        String event = "advertiser_imp/101/" + advertiser.getRequestTrackingId();
        TestServer.await(() -> server.eventCounts().containsKey(event) && server.trackCounts().containsKey("/track/imp?adv=101"));
        // After the first report arrives, this pause gives a duplicate time to arrive, so the
        // counts of 1 below are meaningful.
        Thread.sleep(300);
        assertEquals(1, (int) server.eventCounts().get(event));
        assertEquals(1, (int) server.trackCounts().get("/track/imp?adv=101"));
    }

    @Test
    public void startingANotInstalledAdvertiserFollowsRedirectsToTheStore() throws Exception {
        MetaAdvertiser advertiser = firstOfWall();

        assertEquals("ok", start(advertiser));

        // The store intent is where the redirects from the click URL end up, opened in the store
        // app's package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzlequest", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        TestServer.await(() -> server.trackCounts().containsKey("/track/click?adv=101")
                && server.eventCounts().containsKey("advertiser_click/101/" + advertiser.getRequestTrackingId()));
        // The click URL itself is requested exactly once while its redirects are followed.
        assertEquals(1, (int) server.trackCounts().get("/click/101"));
        TestServer.await(() -> {
            // Room queries run off the main thread. The install offer 1011 is kept for its
            // package, so the install check can find it later.
            List<InstallOffer> stored = CompletableFuture.supplyAsync(() -> InstallOfferHelper.getInstance().getInstallingOffers()).join();
                return stored.stream().anyMatch(offer -> offer.offerId == 1011 && offer.packageName.equals("com.example.puzzlequest"));
        });
    }

    @Test
    public void aClickUrlAnsweredWithAnErrorReachesOnFail() throws Exception {
        // Built with Gson instead of fetched, so its install offer's click URL can point at a path
        // the stub does not know.
        MetaAdvertiser advertiser = new Gson().fromJson("{'advertiser_id': 999, 'ast': 1, 'package_name': 'com.example.gone', 'status': 'init',"
                + " 'offers': [{'id': 9991, 'category': 'install', 'status': 'init', 'click_url': 'http://api.test.sdk-service.example/click/999'},"
                + " {'id': 9992, 'category': 'activate', 'status': 'init'}]}", MetaAdvertiser.class);
        MetaOfferWallManager.getInstance().updateAdvertiserStatus(MetaSDK.getInstance().getContext(), advertiser);

        // The stub's error reply to the click URL reaches onFail as code 1 with the status and the
        // message.
        assertEquals("1 404, unknown advertiser: 999", start(advertiser));
    }
}
