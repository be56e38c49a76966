/*
 * Checks that an offer wall request carries the common fields and the device profile. The test
 * sets a fixed Android id, an install referrer, a MIUI version property, a USB config with adb, a
 * connected VPN network and an installed package. It then starts the test server, waits for the
 * user agent and requests the wall through ServerClock. Last, it reads the decrypted JSON body the
 * server received on the offer wall path and compares each field with what Build or the SDK's own
 * helpers give.
 */
package com.app.meta.sdk.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.core.attribution.AttributionInfo;
import com.app.meta.sdk.core.util.HashUtil;
import com.app.meta.sdk.device.check.UserAgentUtil;
import com.app.meta.sdk.internal.net.api.offerwall.wall.OfferWallResponse;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.google.gson.JsonObject;
import com.privemex.installreferer.Utils;
import com.satori.sdk.io.event.openudid.OpenUDIDClient;
import com.zendarex.game.ConstVal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import stubs.server.MetaStubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceFieldsTest {

    /**
     * The path whose most recent aesgzip request body is read back after the call.
     */
    private static final String PATH = "/api/v1/offerwall/get_offerwall";

    @Test
    public void requestCarriesCommonFieldsAndDeviceProfileEncrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed Android id. It is sent as android_id and also forms device_id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The referrer is stored where the SDK reads it. Its utm_source, google-play, comes back
        // as media_source.
        Utils.putString(app, "install_referrer", "utm_source=google-play&utm_medium=organic");
        // This property makes rom "MIUI" and rom_ver "V140".
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
        // A USB config containing adb should set the adb_debug flag to 2.
        ShadowSystemProperties.override("persist.sys.usb.config", "mtp,adb");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A connected VPN network should set the vpn flag to 2.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        // The package is added before the request, so it is already listed when the profile is
        // built.
        shadowOf(app.getPackageManager()).installPackage(xposed);
        MetaStubServer server = TestServer.start();
        // The user agent is filled in asynchronously. Waiting for it makes sure "ua" is present in
        // the request.
        TestServer.await(() -> UserAgentUtil.getUserAgent(app) != null);

        OfferWallResponse[] reply = new OfferWallResponse[1];
        // The callback stores the reply in a one-element array so the lambda can hand it back. The
        // 10 passed here comes back as page_size.
        ServerClock.getInstance().requestOfferWall(app, "", 0, 10, response -> reply[0] = response);
        TestServer.await(() -> reply[0] != null);

        assertTrue(reply[0].isSuccess());
        assertFalse(reply[0].getData().getAdvertiserList().isEmpty());
        // The decrypted body of the last aesgzip request on PATH, or null if none arrived; the
        // assertion below catches the null case.
        JsonObject sent = server.lastAesRequest(PATH);
        assertNotNull("no aesgzip request on " + PATH, sent);
        assertEquals(10, sent.get("page_size").getAsInt());
        assertEquals(ConstVal.APPMETA_ID, sent.get("app_id").getAsString());
        assertEquals("com.zendarex.game", sent.get("package_name").getAsString());
        assertEquals("android", sent.get("os").getAsString());
        assertEquals("a1b2c3d4e5f60718", sent.get("android_id").getAsString());
        // device_id is the hash of the Android id, an underscore and the package name:
        // "a1b2c3d4e5f60718_com.zendarex.game".
        assertEquals(HashUtil.hash("a1b2c3d4e5f60718_com.zendarex.game"), sent.get("device_id").getAsString());
        assertEquals(OpenUDIDClient.getOpenUDID(app), sent.get("open_udid").getAsString());
        assertEquals(AttributionInfo.getDeviceId(app), sent.get("af_device_id").getAsString());
        assertEquals("google-play", sent.get("media_source").getAsString());
        assertEquals(Build.MODEL, sent.get("model").getAsString());
        assertEquals(Build.FINGERPRINT, sent.get("fingerprint").getAsString());
        assertEquals(Build.VERSION.SDK_INT, sent.get("os_ver_level").getAsInt());
        assertEquals("MIUI", sent.get("rom").getAsString());
        assertEquals("V140", sent.get("rom_ver").getAsString());
        assertEquals(UserAgentUtil.getUserAgent(app), sent.get("ua").getAsString());
        // Risk flags: 2 detected, 1 not
        String[][] flags = {{"proxy", "2"}, {"vpn", "2"}, {"hooked", "2"}, {"adb_debug", "2"},
                {"root", "1"}, {"et", "1"}, {"vt", "1"}, {"xposed", "1"}};
        for (String[] flag : flags) {
            // The flag name is the assertion message, so a mismatch names the flag that failed.
            assertEquals(flag[0], flag[1], sent.get(flag[0]).getAsString());
        }
    }
}
