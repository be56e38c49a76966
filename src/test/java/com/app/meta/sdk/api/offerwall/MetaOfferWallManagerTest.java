/*
 * Exercises MetaOfferWallManager's wall, advertiser and offer-record requests against a freshly
 * started MetaStubServer in each test, checking filtering, ordering, error strings and listener
 * dispatch. Tests that need started offers first register a user and report finishes through
 * ServerClock. They then poll the wall or the records until the server's counts catch up, because
 * the reports return before the server has seen them. Result gathers whichever listener callback
 * fires into one reference, and its await blocks through TestServer.await.
 */
package com.app.meta.sdk.api.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.meta.fraud.sdk.MetaFraud;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MetaStubServer;

/** The wall, one advertiser and the user's offer records, requested from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MetaOfferWallManagerTest {

    // The SDK keeps the first test's application for the whole class, so the tests use it too.
    private final Context context = MetaSDK.getInstance().getContext();

    /** The listener's result: the wall, the advertiser or the records, or "code message". */
    private static class Result<T> implements MetaOfferWallManager.RequestOfferWallListener,
            MetaOfferWallManager.RequestAdvertiserListener, MetaOfferWallManager.RequestOfferRecordListener {
        /**
         * Typed as Object because the three success types and the failure string share it. The
         * first non-null value ends await.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(MetaOfferWall wall) {
            value.set(wall);
        }

        @Override
        public void onSuccess(MetaAdvertiser advertiser) {
            value.set(advertiser);
        }

        @Override
        public void onSuccess(MetaOfferRecord record) {
            value.set(record);
        }

        @Override
        public void onFail(int code, String msg) {
            // For example, code 1 with "404, advertiser not found: 999" becomes "1 404, advertiser
            // not found: 999".
            value.set(code + " " + msg);
        }

        /**
         * The cast is unchecked, so a failure string read as a MetaOfferWall throws
         * ClassCastException in the caller, not here.
         */
        @SuppressWarnings("unchecked")
        T await() {
            TestServer.await(() -> value.get() != null);
            return (T) value.get();
        }
    }

    private MetaOfferWall wall(String status) {
        Result<MetaOfferWall> result = new Result<>();
        // Page 0, size 10; status is a comma-separated filter such as "ongoing,finished".
        MetaOfferWallManager.getInstance().requestOfferWall(context, status, 0, 10, result);
        return result.await();
    }

    private static List<Long> ids(List<MetaAdvertiser> advertisers) {
        return advertisers.stream().map(MetaAdvertiser::getId).collect(Collectors.toList());
    }

    /**
     * The ids are read as (advertiser, offer) pairs; an odd count runs past the end of the array
     * on its last pair. For example, 103, 1031, 103, 1032 reports both offers of advertiser 103.
     */
    private void registerAndFinish(long... advertiserAndOfferIds) throws InterruptedException {
        assertTrue(TestServer.register("player-1").startsWith("ok "));
        for (int i = 0; i < advertiserAndOfferIds.length; i += 2) {
            ServerClock.getInstance().reportOfferFinish(context, advertiserAndOfferIds[i], advertiserAndOfferIds[i + 1], false, null);
            // Spaces the reports so they are sent one after another in the order given; the sort
            // order checked later depends on that order.
            Thread.sleep(50);
        }
    }

    @Test
    public void initWallPrunesInstalledAppsPreparesOffersAndReportsRtId() throws Exception {
        TestServer.start();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.wordmatch";
        // The installed package belongs to one advertiser. The list then holds 101 and 102 while
        // the total count stays 3, so that advertiser is removed from the list on the device, not
        // by the server.
        shadowOf(context.getPackageManager()).installPackage(installed);

        MetaOfferWall wall = wall("init");

        assertEquals(List.of(101L, 102L), ids(wall.getAdvertiserList()));
        assertEquals(3, wall.getTotalCount());
        MetaAdvertiser first = wall.getAdvertiserList().get(0);
        // Each listed advertiser carries the wall's request tracking id.
        assertEquals(wall.getRequestTrackingId(), first.getRequestTrackingId());
        // The install offer is not started, so the first visible offer is the active one.
        assertEquals(1012, first.getActiveOffer().getId());
        // The wall's tracking id must reach MetaFraud's reported ids.
        assertTrue(MetaFraud.getInstance().getReportedIds().contains(wall.getRequestTrackingId()));
    }

    @Test
    public void startedWallIsSortedOngoingFirstNewestInstallFirst() throws Exception {
        TestServer.start();
        // Finishing 1031 and 1032 leaves 103 finished. 101 and 102 each have one finished offer
        // and stay ongoing, with 102 reported last. The expected order, 102, 101, 103, puts
        // ongoing advertisers first and the later install first.
        registerAndFinish(103, 1031, 103, 1032, 101, 1011, 102, 1021);

        // A status filter can list several statuses; polling waits until the server has all three
        // advertisers.
        TestServer.await(() -> wall("ongoing,finished").getTotalCount() == 3);
        assertEquals(List.of(102L, 101L, 103L), ids(wall("ongoing,finished").getAdvertiserList()));
        assertEquals(List.of(103L), ids(wall("finished").getAdvertiserList()));
    }

    @Test
    public void advertiserWithoutInstallOfferSortsAfterOneWithIt() throws Exception {
        Path file = Files.createTempFile("advertisers", ".json");
        // Advertiser 201 has an install offer (2011); advertiser 202 has only activate offers.
        Files.writeString(file, "[{\"advertiser_id\":201,\"package_name\":\"p.one\",\"offers\":["
                + "{\"id\":2011,\"category\":\"install\",\"asset_amount\":1},{\"id\":2012,\"category\":\"activate\",\"asset_amount\":1}]},"
                + "{\"advertiser_id\":202,\"package_name\":\"p.two\",\"offers\":["
                + "{\"id\":2021,\"category\":\"activate\",\"asset_amount\":1},{\"id\":2022,\"category\":\"activate\",\"asset_amount\":1}]}]");
        TestServer.start(new MetaStubServer(file.toString()));
        // Both advertisers become ongoing and 202 is reported later. 201 still sorts first, so
        // having an install offer outranks the later install.
        registerAndFinish(201, 2011, 202, 2021);

        TestServer.await(() -> wall("ongoing").getTotalCount() == 2);
        assertEquals(List.of(201L, 202L), ids(wall("ongoing").getAdvertiserList()));
    }

    @Test
    public void listenerThatUnregistersItselfLetsTheNextOneHear() throws Exception {
        TestServer.start();
        List<String> heard = new ArrayList<>();
        MetaOfferWallManager manager = MetaOfferWallManager.getInstance();
        for (String name : new String[]{"first", "second"}) {
            // Each listener removes itself inside onOfferComplete; hearing both names shows a
            // removal during dispatch does not skip the next listener.
            manager.registerOfferWallStatusChangeListener(new MetaOfferWallManager.OfferWallStatusChangeListener() {
                public void onAdvertiserInstalled(MetaAdvertiser advertiser) { }
                public void onOfferComplete(MetaAdvertiser advertiser, MetaOffer offer) {
                    manager.unRegisterOfferWallStatusChangeListener(this);
                    heard.add(name);
                }
                public void onOfferReward(MetaAdvertiser advertiser, MetaOffer offer) { }
            });
        }
        registerAndFinish(101, 1012);

        TestServer.await(() -> { // the finish report is followed by a refetch two seconds later
            // Each poll moves the main looper clock on by 100 ms, so the delayed refetch runs well
            // inside the ten-second wall-clock limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return heard.size() == 2;
        });
    }

    @Test
    public void wallErrorReplyReachesOnFailWithSubCode() throws Exception {
        TestServer.start();
        Result<String> result = new Result<>();
        // A page size of 0 makes the stub reply with an error. onFail gets code 1, with the HTTP
        // status and the server's text as the message.
        MetaOfferWallManager.getInstance().requestOfferWall(context, "init", 0, 0, result);
        assertEquals("1 400, bad page: 0/0", result.await());
    }

    @Test
    public void requestAdvertiserReturnsThatAdvertiserOrFails() throws Exception {
        TestServer.start();
        Result<MetaAdvertiser> found = new Result<>();
        // The explicit tracking id "rt-5" is stamped on the returned advertiser; the overload
        // without it is used for the failing lookup below.
        MetaOfferWallManager.getInstance().requestAdvertiser(context, 102, "rt-5", found);
        assertEquals("Farm Tycoon", found.await().getName());
        assertEquals("rt-5", found.await().getRequestTrackingId());
        assertEquals(1022, found.await().getActiveOffer().getId());

        Result<String> missing = new Result<>();
        MetaOfferWallManager.getInstance().requestAdvertiser(context, 999, missing);
        assertEquals("1 404, advertiser not found: 999", missing.await());
    }

    @Test
    public void requestOfferRecordReturnsTheUsersStartedOffers() throws Exception {
        TestServer.start();
        registerAndFinish(101, 1011, 101, 1012);

        // The whole request is repeated on each poll, because the records show up only once the
        // finish reports are processed. Offers are expected in reporting order, each linked to its
        // advertiser.
        TestServer.await(() -> {
            Result<MetaOfferRecord> result = new Result<>();
            MetaOfferWallManager.getInstance().requestOfferRecord(context, 0, 10, result);
            MetaOfferRecord record = result.await();
            return record.getTotalCount() == 2
                    && record.getOffers().stream().map(MetaOffer::getId).collect(Collectors.toList()).equals(List.of(1011L, 1012L))
                    && record.getOffers().get(0).getAdvertiser().getName().equals("Puzzle Quest Land");
        });
    }
}
