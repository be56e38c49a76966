/*
 * Tests RedirectHelper.startAdvertiser, which follows an advertiser's click URL on the stub server
 * and reports to a StartAdvertiserListener. With an Activity host, a WaitingDialog shows the
 * waiting text during the redirect and is dismissed afterwards. With only the Application, the
 * waiting text appears as a toast, and a failed redirect shows a failure toast. The listener
 * writes its outcome into a one-slot array that the tests poll.
 */
package com.app.meta.sdk.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.app.meta.sdk.R;
import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RedirectHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An advertiser parsed from JSON that holds only advertiser_id 101.
     */
    private final MetaAdvertiser advertiser = new Gson().fromJson("{\"advertiser_id\":101}", MetaAdvertiser.class);
    /**
     * The listener's outcome slot, holding success or "code: msg"; it stays null until a callback
     * runs.
     */
    private final String[] result = new String[1];
    private final MetaOfferWallManager.StartAdvertiserListener listener = new MetaOfferWallManager.StartAdvertiserListener() {
        @Override
        public void onSuccess() {
            result[0] = "success";
        }

        @Override
        public void onFail(int code, String msg) {
            // Failures are formatted as code, colon, message, e.g. code 1 with message "404,
            // unknown advertiser: 999".
            result[0] = code + ": " + msg;
        }
    };

    @Test
    public void waitingDialogShowsWhileTheRedirectRunsAndIsDismissedAfter() throws Exception {
        TestServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectHelper.getInstance().startAdvertiser(host, "http://api.test.sdk-service.example/click/101", advertiser, listener);

        // The dialog is checked right after the call, before the redirect finishes, so it is shown
        // synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WaitingDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.meta_sdk_comm_waiting), ((TextView) dialog.findViewById(R.id.textView_tip)).getText().toString());

        TestServer.await(() -> result[0] != null);
        assertEquals("success", result[0]);
        // The redirect ends at a Google Play details link, which is started as an activity.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzlequest",
                shadowOf(app).getNextStartedActivity().getDataString());
        // Kept at least one second on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAnActivityAToastShowsAndAFailedRedirectIsToasted() throws Exception {
        TestServer.start();
        // With an Application context, the waiting text is expected as a toast rather than a
        // dialog.
        RedirectHelper.getInstance().startAdvertiser(app, "http://api.test.sdk-service.example/click/999", advertiser, listener);
        assertEquals(app.getString(R.string.meta_sdk_comm_waiting), ShadowToast.getTextOfLatestToast());

        // The server answers an unknown advertiser's click with its own error code (1), not a redirect.
        TestServer.await(() -> result[0] != null);
        assertEquals("1: 404, unknown advertiser: 999", result[0]);
        assertEquals(app.getString(R.string.meta_sdk_task_redirect_failed), ShadowToast.getTextOfLatestToast());
    }
}
