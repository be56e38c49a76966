/*
 * Checks that CheatDetectionMgr.EmulatorCheck follows the Build fingerprint, and that isVpn
 * follows the connection state of the VPN network in the connectivity service.
 */
package com.zendarex.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {

    @Test
    public void emulatorCheckFollowsTheBuild() {
        Application app = RuntimeEnvironment.getApplication();
        // With Robolectric's default build values, the device is not taken for an emulator.
        assertFalse(CheatDetectionMgr.EmulatorCheck(app));

        // Only the fingerprint changes between the two asserts, so the true result comes from
        // reading it.
        ShadowBuild.setFingerprint("generic_x86_64/sdk_gphone64_x86_64/emu64x:15/AE3A.240806.005/12228598:user/release-keys");
        assertTrue(CheatDetectionMgr.EmulatorCheck(app));
    }

    @Test
    public void vpnFollowsTheVpnNetworkState() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        assertFalse(CheatDetectionMgr.isVpn(app));

        // A connected network of TYPE_VPN is registered, so isVpn must report true.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(CheatDetectionMgr.isVpn(app));

        // The same VPN type, now disconnected, must give false, so isVpn checks connection state
        // and not just that a VPN network exists.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(CheatDetectionMgr.isVpn(app));
    }
}
