/*
 * Runs the offer wall end to end. It starts TestServer, asks MetaSDK to open the wall from a plain
 * Activity, and builds OfferWallActivity from the intent that request started. It waits until rows
 * or the failure text appear, then prints the title, the activity class and the first two texts of
 * each row. The finally block stops the server even when a step throws.
 */
package com.zendarex.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.meta.sdk.R;
import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.ui.OfferWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.MetaStubServer;

/**
 * The README's start command: Android (Robolectric) creates UnityApplication from the manifest, which
 * starts the SDK; this example does the Unity player's part, opens the offer wall against the server
 * stand-in and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallExample {

    @Test
    public void showOfferWall() throws Exception {
        MetaStubServer server = TestServer.start();
        try {
            Activity unityPlayer = Robolectric.buildActivity(Activity.class).setup().get();
            MetaSDK.getInstance().startOfferWall(unityPlayer);
            // Under Robolectric, startActivity only records the intent, so the wall activity has
            // to be built from it by hand.
            Intent started = shadowOf(unityPlayer).getNextStartedActivity();
            OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, started).setup().get();
            RecyclerView list = wall.findViewById(R.id.meta_sdk_offer_wall_recyclerView);
            TextView failed = wall.findViewById(R.id.meta_sdk_offer_wall_textView_failed);
            // The wait ends on either outcome, so a failed load also lets the run finish and print
            // the failure text.
            TestServer.await(() -> list.getAdapter().getItemCount() > 0 || failed.getVisibility() == View.VISIBLE);
            // The RecyclerView creates its row views only after measure and layout, so
            // getChildCount would be 0 without these calls; the size is a 1080×1920 px screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);

            System.out.println("== " + wall.getTitle() + ": " + started.getComponent().getShortClassName());
            if (failed.getVisibility() == View.VISIBLE) {
                System.out.println(failed.getText());
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each row is expected to be a ViewGroup whose first two children are TextViews;
                // any other row layout throws ClassCastException.
                ViewGroup row = (ViewGroup) list.getChildAt(i);
                System.out.println("  " + ((TextView) row.getChildAt(0)).getText()
                        + "   " + ((TextView) row.getChildAt(1)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
