/*
 * Tests InstallingProgressActivity and the InstallChecker timeout. A session progress past the end
 * is capped at 100 percent. Checking stops when no install session appears within ten minutes. The
 * guide carousel moves on by itself in a loop, and the back button closes the page. The static
 * helpers build advertiser 7 from JSON and create a PackageInstaller session, and
 * InstallCheckerTest uses them too. open() starts the page with the same extra and flag that
 * InstallChecker uses.
 */
package com.app.meta.sdk.core.meta.installprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.app.meta.sdk.R;
import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InstallingProgressActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageInstaller installer = app.getPackageManager().getPackageInstaller();

    /**
     * Advertiser 7 has one install offer, 71, in init status with an asset amount of 5. Only the
     * package name changes, so each test watches its own package.
     */
    static MetaAdvertiser advertiser(String packageName) {
        return new Gson().fromJson("{\"advertiser_id\":7,\"advertiser_name\":\"Seven\",\"package_name\":\"" + packageName
                + "\",\"offers\":[{\"id\":71,\"category\":\"install\",\"status\":\"init\",\"asset_amount\":5}]}", MetaAdvertiser.class);
    }

    /** A store's install session for the package, as the system's PackageInstaller lists it. */
    static int createSession(PackageInstaller installer, String packageName) throws Exception {
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Setting the app package name is what ties the session to the advertiser's package. The
        // returned id is what progress is later set on.
        params.setAppPackageName(packageName);
        return installer.createSession(params);
    }

    /** The page as InstallChecker's launchInstallingPage starts it. */
    private ActivityController<InstallingProgressActivity> open(String packageName) {
        // The advertiser travels as the "advertiser" extra. FLAG_ACTIVITY_NEW_TASK matches a start
        // from the application context rather than from an activity.
        return Robolectric.buildActivity(InstallingProgressActivity.class, new Intent(app, InstallingProgressActivity.class)
                .putExtra("advertiser", advertiser(packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
    }

    @Test
    public void progressAboveTheSessionEndIsCappedAt100() throws Exception {
        int session = createSession(installer, "com.example.cap");
        ActivityController<InstallingProgressActivity> page = open("com.example.cap");
        ProgressBar bar = page.get().findViewById(R.id.meta_sdk_installing_page_progressBar);
        // A fraction of 1.5 would be 150 percent. The bar and label are expected to stop at 100.
        shadowOf(installer).setSessionProgress(session, 1.5f);
        TestServer.await(() -> bar.getProgress() == 100);
        assertEquals("Installing 100%", ((TextView) page.get().findViewById(R.id.meta_sdk_installing_page_textView_currentProgress)).getText().toString());
        // Runs the lifecycle through to destroy, so the page is fully closed at the end of the
        // test.
        page.pause().stop().destroy();
    }

    @Test
    public void checkingStopsWhenNoInstallBeginsInTenMinutes() throws Exception {
        InstallChecker.getInstance().startChecking(app, advertiser("com.example.late"));
        // The shadow clock jumps eleven minutes, so the first check already sees the ten-minute
        // limit passed.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // The sleeps are real time because this check is timed by the wall clock and not by the
        // main looper.
        Thread.sleep(2500); // the first check, two seconds after the start
        // The session appears only after the deadline, so a checker that had stopped starts no
        // page.
        createSession(installer, "com.example.late");
        // Gives a further check time to run and start the page if checking had not stopped, so the
        // null below means something.
        Thread.sleep(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void guideCarouselLoopsAndBackCloses() {
        ActivityController<InstallingProgressActivity> controller = open("com.example.loop");
        InstallingProgressActivity page = controller.get();
        ViewPager2 pager = page.findViewById(R.id.meta_sdk_installing_page_viewPager);
        // Seven items: the five guide pages at 1 to 5, a copy of page 5 at 0 and a copy of page 1
        // at 6. The carousel opens on 1.
        assertEquals(7, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        // Every 5 s one page on: 2..5, then the copy of page 1 at 6, which is swapped for 1.
        for (int expected : new int[]{2, 3, 4, 5, 1}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(expected, pager.getCurrentItem());
        }
        // Going left from page 1 lands on the copy of page 5 at 0, which is swapped for 5.
        pager.setCurrentItem(0);
        // One second of looper time lets the pager settle on 0, after which the copy is swapped
        // for the real page 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, pager.getCurrentItem());

        assertFalse(page.isFinishing());
        // Clicking the back image finishes the page. The controller is still destroyed afterwards
        // to close its lifecycle.
        page.findViewById(R.id.meta_sdk_installing_page_imageView_back).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
    }
}
