/*
 * Tests InstallOfferHelper's check after an install and the InstallingOfferDao table behind it.
 * Each test empties the table first so rows from earlier tests don't count, and all database
 * access runs through onWorker. The check test installs packages with chosen installer names,
 * saves four offers and records OfferActionDispatcher's verdicts. The double-start test holds a
 * transaction open so that two inserts wait behind it. The round-trip test checks insert order,
 * generated ids, URL lists and delete by id.
 */
package com.app.meta.sdk.core.meta.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.offer.duration.DurationOffer;
import com.app.meta.sdk.offerwall.event.OfferActionDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** The market check after an install, and the Room table the install offers wait in. */
@RunWith(RobolectricTestRunner.class)
public class InstallOfferRulesTest {
    private final Context app = MetaSDK.getInstance().getContext();
    /**
     * The same database the helper writes to, so its rows are visible here.
     */
    private final InstallingOfferDao dao = MetaDataBase.getInstance(app).installingOfferDao();

    /** Room refuses main-thread queries, so the work runs on a worker thread as in the app. */
    private static <T> T onWorker(Supplier<T> work) {
        // join rethrows a failure in the work as a CompletionException on the test thread.
        return CompletableFuture.supplyAsync(work).join();
    }

    private void empty() {
        onWorker(() -> { dao.delete(dao.getAll().toArray(new InstallOffer[0])); return null; });
    }

    private List<String> stored() {
        // Sorted by package name, so comparisons don't depend on row order.
        return onWorker(() -> dao.getAll().stream().map(o -> o.packageName).sorted().collect(Collectors.toList()));
    }

    private void install(String packageName, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A null installer stands for a package with no installing store recorded.
        app.getPackageManager().setInstallerPackageName(packageName, installer);
    }

    @Test
    public void onlyListedMarketsTestModeOrOfflineStoresMakeAValidInstall() throws Exception {
        TestServer.start();
        empty();
        Map<String, Boolean> verdicts = new TreeMap<>();
        OfferActionDispatcher.getInstance().addListener(new OfferActionDispatcher.OfferActionListener() {
            public void onInstalled(InstallOffer offer, String installer, boolean valid) { verdicts.put(offer.packageName, valid); }
            public void onFinishDuration(DurationOffer offer) { }
        });
        install("a.sideloaded", "com.example.filesharer");
        install("b.offline", null);
        install("c.huawei", "com.huawei.appmarket");
        // d.absent is saved but never installed.
        InstallOfferHelper.getInstance().saveOffers(new InstallOffer(1, "a.sideloaded", 901, null, "", 1),
                new InstallOffer(2, "b.offline", 902, null, "", 2), new InstallOffer(3, "c.huawei", 903, null, "", 1),
                new InstallOffer(4, "d.absent", 904, null, "", 1));
        TestServer.await(() -> stored().size() == 4);

        onWorker(() -> { InstallOfferHelper.checkInstallOffers(app); return null; });
        // Only installed packages get a verdict. The package from a non-market installer is
        // invalid; the one with no installer and the one from a listed market are valid.
        assertEquals("{a.sideloaded=false, b.offline=true, c.huawei=true}", verdicts.toString());
        // Rows with a valid install are removed. The invalid one and the uninstalled one stay to
        // be checked again.
        TestServer.await(() -> stored().equals(Arrays.asList("a.sideloaded", "d.absent")));

        // In test mode the recheck accepts the sideloaded install. The flag is reset at once so
        // later tests are not affected.
        MetaSDK.getInstance().getInitConfig().setTestMode(true);
        onWorker(() -> { InstallOfferHelper.checkInstallOffers(app); return null; });
        MetaSDK.getInstance().getInitConfig().setTestMode(false);
        assertTrue(verdicts.get("a.sideloaded"));
    }

    @Test
    public void aDoubleStartStoresTheInstallOfferOnce() throws Exception {
        TestServer.start();
        empty();
        MetaAdvertiser advertiser = TestServer.advertiser(app, 101);
        MetaDataBase db = MetaDataBase.getInstance(app);
        CountDownLatch busy = new CountDownLatch(1);
        // Holds a write transaction for 300 ms on another thread; the latch makes sure it has
        // begun before the inserts are issued.
        CompletableFuture<Void> otherWrite = CompletableFuture.runAsync(() -> { // the inserts wait for it
            db.beginTransaction();
            busy.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            db.endTransaction();
        });
        busy.await();
        InstallOfferHelper.getInstance().insertIfNeeded(advertiser, advertiser.getInstallOffer());
        // The same install offer is inserted twice while the table is blocked, as with a double
        // start.
        InstallOfferHelper.getInstance().insertIfNeeded(advertiser, advertiser.getInstallOffer());
        otherWrite.join();
        TestServer.await(() -> !stored().isEmpty());
        // Once the first row appears, this pause gives a duplicate time to be written before the
        // single-row check.
        Thread.sleep(300); // time for a second row
        assertEquals(Arrays.asList("com.example.puzzlequest"), stored());
    }

    @Test
    public void daoRoundTrip() {
        empty();
        InstallOffer withUrls = new InstallOffer(7, "p.one", 70, new ArrayList<>(Arrays.asList("http://t/a", "http://t/b")), "rt7", 2);
        // With no URL list and no tracking id, to test how nulls come back.
        InstallOffer withoutUrls = new InstallOffer(8, "p.two", 80, null, null, 1);
        List<InstallOffer> read = onWorker(() -> {
            dao.insert(withUrls, withoutUrls);
            return dao.getAll();
        });
        assertEquals(Arrays.asList(withUrls, withoutUrls), read);
        InstallOffer first = read.get(0);
        // Generated ids are positive and rise in insert order.
        assertTrue(first.id > 0 && read.get(1).id > first.id);
        assertEquals("[http://t/a, http://t/b] 70 rt7 2", first.eventTrackUrls + " " + first.advertiserId + " " + first.rtId + " " + first.ast);
        // A null URL list is read back as an empty list.
        assertTrue(read.get(1).eventTrackUrls.isEmpty());
        // Deleting by the first row's id leaves only the second.
        assertEquals(Arrays.asList(withoutUrls), onWorker(() -> { // by id
            dao.delete(first);
            return dao.getAll();
        }));
    }
}
