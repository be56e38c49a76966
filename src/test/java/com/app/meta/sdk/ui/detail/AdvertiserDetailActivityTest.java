/*
 * Checks the advertiser detail screen: the name, description and offer rows built from advertiser
 * 101, and a start button that follows the click URL to the store. Advertiser 102 has a use-time
 * offer. While usage access is ignored, its start button opens the usage access settings. Once the
 * app-ops mode becomes allowed, the detail screen is started again for the same advertiser without
 * another click. Started intents are read from the shadow application, polling until one appears.
 */
package com.app.meta.sdk.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.meta.sdk.R;
import com.app.meta.sdk.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.MetaStubServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertiserDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and fully sets up the detail activity for the given intent.
     */
    private static AdvertiserDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(AdvertiserDetailActivity.class, intent).setup().get();
    }

    /**
     * Polls the shadow application for a started activity; the one-slot array carries the intent
     * out of the lambda.
     */
    private Intent awaitStarted() {
        Intent[] started = new Intent[1];
        TestServer.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Sets this app's usage-stats app-ops mode, which the detail screen reads as usage access.
     */
    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void showsTheAdvertiserAndStartsIt() throws Exception {
        MetaStubServer server = TestServer.start();
        AdvertiserDetailActivity detail = open(new Intent(app, AdvertiserDetailActivity.class)
                .putExtra("advertiser", TestServer.advertiser(app, 101)));

        assertEquals("Puzzle Quest Land", ((TextView) detail.findViewById(R.id.meta_sdk_advertiser_detail_textView_name)).getText().toString());
        assertEquals("Install the game, open it, then play for a while.",
                ((TextView) detail.findViewById(R.id.meta_sdk_advertiser_detail_textView_desc)).getText().toString());
        LinearLayout offers = detail.findViewById(R.id.meta_sdk_advertiser_detail_offers);
        // Three offer rows; the middle row is not checked here.
        assertEquals(3, offers.getChildCount());
        assertEquals("Install Puzzle Quest Land: +50 (init)", ((TextView) offers.getChildAt(0)).getText().toString());
        // Each row reads title, then reward, then a status in parentheses.
        assertEquals("Play 30 minutes: +300 (init)", ((TextView) offers.getChildAt(2)).getText().toString());

        // The install offer is not done, so the start follows the click URL to the store.
        detail.findViewById(R.id.meta_sdk_advertiser_detail_button_start).performClick();
        Intent store = awaitStarted();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzlequest", store.getDataString());
        // The click URL is requested exactly once on the stub server.
        assertEquals(Integer.valueOf(1), server.trackCounts().get("/click/101"));
    }

    @Test
    public void useTimeOfferAsksForUsageAccessAndComesBackOnTheGrant() throws Exception {
        TestServer.start();
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        AdvertiserDetailActivity detail = open(new Intent(app, AdvertiserDetailActivity.class)
                .putExtra("advertiser", TestServer.advertiser(app, 102)));

        detail.findViewById(R.id.meta_sdk_advertiser_detail_button_start).performClick();
        // Without usage access, the start button opens the usage access settings instead of the
        // store.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // After the grant, the detail activity is started again without a further click.
        Intent back = awaitStarted();
        assertEquals(AdvertiserDetailActivity.class.getName(), back.getComponent().getClassName());
        AdvertiserDetailActivity again = open(back);
        // The relaunched screen shows advertiser 102, so the advertiser extra survives the round
        // trip.
        assertEquals("Farm Tycoon", ((TextView) again.findViewById(R.id.meta_sdk_advertiser_detail_textView_name)).getText().toString());
    }
}
