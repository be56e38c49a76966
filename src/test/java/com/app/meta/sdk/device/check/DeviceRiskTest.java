/*
 * Checks the proxy and adb-debug answers of DeviceRiskUtil, and the emulator, root and virtual-app
 * detectors, under Robolectric. Between assertions the tests flip system properties, secure
 * settings, Build fields and package-manager state. The detectors return 1 when nothing is found
 * and 2 when something is. Each test sets one condition at a time, so the result can be tied to
 * that condition.
 */
package com.app.meta.sdk.device.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Process;
import android.provider.Settings;

import com.app.meta.sdk.core.util.device.check.detect.RootCheck;
import com.app.meta.sdk.device.DeviceInfoCollector;
import com.app.meta.sdk.device.check.detect.EmulatorCheck;
import com.app.meta.sdk.device.check.detect.VirtualAppCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceRiskTest {

    @Test
    public void proxyNeedsHostAndPort() {
        // Clears the port first, so the host alone is tested. A host without a port does not count
        // as a proxy.
        System.clearProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "proxy.example");
        assertFalse(DeviceRiskUtil.hasProxy());
        System.setProperty("http.proxyPort", "8080");
        assertTrue(DeviceRiskUtil.hasProxy());
        // Java system properties are shared by the whole process, so the test removes both
        // properties before anything else runs.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void adbDebugFromUsbConfigOrEitherSetting() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // With none of the settings or the USB config property set, adb debugging reads as off.
        assertFalse(DeviceRiskUtil.isAdbDebugEnabled(app));

        // On a device Settings.Secure reads and writes this key in Settings.Global; Robolectric keeps it here.
        Settings.Secure.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        assertTrue(DeviceRiskUtil.isAdbDebugEnabled(app));
        // Sets ADB_ENABLED back to 0 first, so that only the wireless key can make the next check
        // true.
        Settings.Secure.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
        Settings.Secure.putInt(resolver, "adb_wifi_enabled", 1);
        assertTrue(DeviceRiskUtil.isAdbDebugEnabled(app));
        Settings.Secure.putInt(resolver, "adb_wifi_enabled", 0);
        // With both settings at 0 and no USB config, the answer returns to false.
        assertFalse(DeviceRiskUtil.isAdbDebugEnabled(app));
        // Both settings are now 0, so "adb" in sys.usb.config is enough on its own to make the
        // answer true.
        ShadowSystemProperties.override("sys.usb.config", "adb");
        assertTrue(DeviceRiskUtil.isAdbDebugEnabled(app));
    }

    // DeviceRiskUtil keeps these verdicts for the process after the first request, so the checks behind them are asked.
    @Test
    public void emulatorRootAndVirtualAppChecksFollowTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // The default Robolectric device: no emulator (1), not rooted, no virtual app (1).
        assertEquals(1, EmulatorCheck.checkEmulator(app));
        assertFalse(RootCheck.isRooted());
        assertEquals(1, VirtualAppCheck.checkVirtualApp(app));
        // No ROM property is set here, so the collected info has no "rom" key. In DeviceFieldsTest
        // a MIUI version property makes it MIUI.
        assertFalse(DeviceInfoCollector.instance.collectDeviceInfo(app).containsKey("rom"));

        // After these three changes to hardware, build tags and the packages listed for the app's
        // own uid, each detector reports a finding.
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setTags("test-keys");
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), "com.lody.virtual");
        assertEquals(2, EmulatorCheck.checkEmulator(app));
        assertTrue(RootCheck.isRooted());
        assertEquals(2, VirtualAppCheck.checkVirtualApp(app));
    }
}
