/*
 * Tests ServerClock against the test server. init takes on the server's clock offset.
 * reportOfferFinish reports a finished offer, and two seconds of main-looper time later the wall
 * manager tells listeners complete and then reward, or installed for an install offer. A finish
 * the server refuses reaches no finish listener, and an unreachable server gives a failed record
 * response. startRegisteredAndListening starts the server, registers a player and attaches two
 * listeners that write to told and reported. idleFor moves the main looper on and lets replies
 * arrive.
 */
package com.app.meta.sdk.internal.net.api.offerwall.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.app.meta.sdk.offerrecord.OfferRecordResponse;
import com.app.meta.sdk.offerwall.event.OfferFinishReporter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MetaStubServer;

/** The server clock, finished-offer reports and what the wall manager tells its listeners after them. */
@RunWith(RobolectricTestRunner.class)
public class ServerClockTest {

    // The SDK keeps the first test's application for the whole class, so the tests use it too.
    private final Context context = MetaSDK.getInstance().getContext();
    /**
     * Copy-on-write lists, because the callbacks write to them from other threads while the test
     * thread reads them.
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private final List<String> told = new CopyOnWriteArrayList<>();

    private void startRegisteredAndListening() throws Exception {
        TestServer.start();
        // register returns text that starts with "ok " when registration succeeds.
        assertTrue(TestServer.register("player-3").startsWith("ok "));
        MetaOfferWallManager.getInstance().registerOfferWallStatusChangeListener(new MetaOfferWallManager.OfferWallStatusChangeListener() {
            @Override
            public void onAdvertiserInstalled(MetaAdvertiser advertiser) {
                // Entries read "installed <advertiser id> <install offer status>", so the test
                // checks both the id and the status.
                told.add("installed " + advertiser.getId() + " " + advertiser.getInstallOffer().getStatus());
            }

            @Override
            public void onOfferComplete(MetaAdvertiser advertiser, MetaOffer offer) {
                told.add("complete " + offer.getId() + " " + offer.getStatus());
            }

            @Override
            public void onOfferReward(MetaAdvertiser advertiser, MetaOffer offer) {
                told.add("reward " + offer.getId());
            }
        });
        // Added after the manager's own listener, so the refetch is scheduled when this one hears.
        OfferFinishReporter.instance.addListener((advertiserId, offerId, isInstall) -> reported.add(advertiserId + "/" + offerId));
    }

    /** Runs the main looper's clock on by the given time, then lets replies arrive. */
    private static void idleFor(long millis) throws InterruptedException {
        // First runs main-looper work due within the given time. Then it waits 300 ms of real time
        // so that HTTP replies arrive. Last it runs whatever those replies posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void currentTimeFollowsTheServerClockAfterInit() throws Exception {
        MetaStubServer server = TestServer.start();
        // The server's clock runs one hour (3,600,000 ms) ahead of the local clock.
        server.setClockOffset(3_600_000);
        ServerClock.getInstance().init(context);
        // Once init has fetched the server time, getCurrentTime should read local time plus the
        // hour, within one second.
        TestServer.await(() -> Math.abs(ServerClock.getInstance().getCurrentTime() - System.currentTimeMillis() - 3_600_000) < 1000);
    }

    @Test
    public void finishedOfferIsToldAsCompleteAndRewardedTwoSecondsLater() throws Exception {
        startRegisteredAndListening();
        // Advertiser 101, offer 1012, not an install, and no extra string.
        ServerClock.getInstance().reportOfferFinish(context, 101, 1012, false, null);
        TestServer.await(() -> reported.equals(List.of("101/1012")));

        // After 1900 ms nothing has been told yet. The next 100 ms reaches the two-second delay,
        // and then complete and reward arrive in that order.
        idleFor(1900);
        assertTrue(told.isEmpty());
        idleFor(100);
        TestServer.await(() -> told.equals(List.of("complete 1012 finished", "reward 1012")));
    }

    @Test
    public void finishedInstallIsToldAsInstalled() throws Exception {
        startRegisteredAndListening();
        // The install variant, with "rt-1" as the extra string.
        ServerClock.getInstance().reportOfferFinish(context, 102, 1021, true, "rt-1");
        TestServer.await(() -> reported.equals(List.of("102/1021")));

        // The full two seconds at once, after which only the installed callback arrives, with the
        // offer's status finished.
        idleFor(2000);
        TestServer.await(() -> told.equals(List.of("installed 102 finished")));
    }

    @Test
    public void finishRefusedByTheServerIsNotPassedOn() throws Exception {
        startRegisteredAndListening();
        // The server refuses offer 9999. The sleep lets that reply land before the accepted report
        // is sent.
        ServerClock.getInstance().reportOfferFinish(context, 101, 9999, false, null);
        Thread.sleep(300);
        ServerClock.getInstance().reportOfferFinish(context, 103, 1032, false, null);
        TestServer.await(() -> !reported.isEmpty());
        Thread.sleep(300);
        // The extra 300 ms would let a late refused report appear. Only 103/1032 is listed.
        assertEquals(List.of("103/1032"), reported);
    }

    @Test
    public void callbackGetsAFailedResponseWhenTheServerCannotBeReached() throws Exception {
        // Starting and then stopping the server leaves nothing listening, so the request fails at
        // connection.
        TestServer.start().stop();
        AtomicReference<OfferRecordResponse> response = new AtomicReference<>();
        ServerClock.getInstance().requestOfferRecord(context, "", 0, 10, response::set);
        TestServer.await(() -> response.get() != null);
        // A failed call gives code -1 and a message that contains "Exception".
        assertEquals(-1, response.get().getCode());
        assertTrue(response.get().getMessage(), response.get().getMessage().contains("Exception"));
    }
}
