/*
 * Checks MetaPermissionManager's overlay and usage-access checks and the settings screens its
 * requests open. It then checks that PermissionHelper, after sending the user to usage access for
 * an advertiser, starts AdvertiserDetailActivity once access is granted. Grants are made through
 * the shadow AppOpsManager and ShadowSettings. Each started intent is read back from the shadow
 * activity in order.
 */
package com.app.meta.sdk.api.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.permission.PermissionChecker;
import com.app.meta.sdk.permission.PermissionHelper;
import com.app.meta.sdk.ui.detail.AdvertiserDetailActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Checking and requesting overlay and usage access; an advertiser's detail screen comes back after the grant. */
@RunWith(RobolectricTestRunner.class)
public class MetaPermissionManagerTest {

    @Test
    public void requestsOpenSettingsAndPollUntilGranted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        String usage = AppOpsManager.OPSTR_GET_USAGE_STATS;
        // MODE_IGNORED for the usage-stats op makes the usage check report false.
        shadowOf(appOps).setMode(usage, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        MetaPermissionManager manager = MetaPermissionManager.getInstance();
        assertFalse(manager.hasAlertWindowPermission(activity));
        assertFalse(manager.hasUsagePermission(activity));

        manager.requestAlertWindowPermission(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The overlay request names this app's package in the intent data.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:com.zendarex.game", settings.getAction() + " " + settings.getData());
        manager.requestUsagePermission(activity);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // As the detail screen asks for a use-time offer.
        MetaAdvertiser advertiser = new Gson().fromJson("{\"advertiser_id\":102}", MetaAdvertiser.class);
        PermissionHelper.instance.gotoPermissionPageForAdvertiser(activity, PermissionChecker.TYPE_USAGE_ACCESS, advertiser);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // While access is still denied, the helper's polls start nothing.
        Thread.sleep(1200); // polls that find no grant
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(appOps).setMode(usage, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(manager.hasUsagePermission(activity));
        Intent[] detail = new Intent[1];
        // After the grant, this waits for the helper's poll to start the detail screen.
        TestServer.await(() -> (detail[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AdvertiserDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        // The advertiser passed to the helper comes back as the serializable extra and equals the
        // original.
        assertEquals(advertiser, detail[0].getSerializableExtra("advertiser"));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(manager.hasAlertWindowPermission(activity));
    }
}
