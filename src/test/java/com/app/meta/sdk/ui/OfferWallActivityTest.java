/*
 * Opens the offer wall as a host app would and checks what OfferWallActivity shows. It should show
 * a list of three advertisers with names and rewards, send one impression per advertiser, and open
 * AdvertiserDetailActivity on a click with the advertiser as an extra. When the stub server is
 * stopped before loading, the list is hidden and the failure text shows. The wall is built from
 * the intent that startOfferWall starts, so its extras reach the activity as they would in real
 * use.
 */
package com.app.meta.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.meta.sdk.R;
import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.ui.detail.AdvertiserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.MetaStubServer;

@RunWith(RobolectricTestRunner.class)
public class OfferWallActivityTest {

    /** Opens the wall as the host app does: MetaSDK.startOfferWall from an activity. */
    private static OfferWallActivity openWall() {
        // A set-up host Activity is needed because startOfferWall starts the wall from an
        // activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MetaSDK.getInstance().startOfferWall(host);
        // The intent that was started is taken from the shadow application and used to build the
        // real wall activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(OfferWallActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of a TextView inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheWallReportsImpressionsAndOpensTheDetail() throws Exception {
        MetaStubServer server = TestServer.start();
        OfferWallActivity wall = openWall();
        RecyclerView list = wall.findViewById(R.id.meta_sdk_offer_wall_recyclerView);
        // Rows appear only after the wall's request completes, hence the wait for three children.
        TestServer.await(() -> list.getChildCount() == 3);

        // The total reward leaves out the install reward (450 - 50).
        View first = list.getChildAt(0);
        assertEquals("Puzzle Quest Land", text(first, R.id.meta_sdk_advertiser_textView_name));
        assertEquals("+400", text(first, R.id.meta_sdk_advertiser_textView_reward));
        assertEquals("Word Match", text(list.getChildAt(2), R.id.meta_sdk_advertiser_textView_name));
        // Each row sends one impression track call for its advertiser id.
        TestServer.await(() -> server.trackCounts().keySet().containsAll(java.util.Arrays.asList(
                "/track/imp?adv=101", "/track/imp?adv=102", "/track/imp?adv=103")));

        first.performClick();
        Intent detail = shadowOf(wall).getNextStartedActivity();
        assertEquals(AdvertiserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the whole MetaAdvertiser as a Serializable under the key advertiser.
        assertEquals(101, ((MetaAdvertiser) detail.getSerializableExtra("advertiser")).getId());
    }

    @Test
    public void failedRequestShowsTheFailureText() throws Exception {
        // Stopping the server right after starting it makes the wall's request fail.
        TestServer.start().stop();
        OfferWallActivity wall = openWall();
        View failed = wall.findViewById(R.id.meta_sdk_offer_wall_textView_failed);
        TestServer.await(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wall.findViewById(R.id.meta_sdk_offer_wall_recyclerView).getVisibility());
        assertEquals(wall.getString(R.string.meta_sdk_offer_wall_load_failed), ((TextView) failed).getText().toString());
    }
}
