/*
 * Gathers a device profile into one flat map: build fields, ROM name and version, user agent, time
 * zone, a timestamp, installer and signing-certificate MD5, plus risk flags from DeviceRiskUtil
 * and HavocStatus. It can then copy that map into a JSON object. collectDeviceInfo does all the
 * work and fillDeviceInfo only forwards its result, so both produce the same keys. Several helpers
 * cache their answers for the process, so repeated calls mostly recompute only the timestamp, VPN,
 * proxy, hook and ADB values.
 */
package com.app.meta.sdk.device;

import android.content.Context;
import android.os.Build;

import com.app.meta.sdk.device.check.DeviceRiskUtil;
import com.app.meta.sdk.device.check.HavocStatus;
import com.app.meta.sdk.device.check.InstallerUtil;
import com.app.meta.sdk.core.util.device.check.RomUtil;
import com.app.meta.sdk.device.check.SignatureUtil;
import com.app.meta.sdk.device.check.UserAgentUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceInfoCollector {
    private DeviceInfoCollector() {
    }

    /**
     * Single shared instance; the private constructor keeps callers from creating others.
     */
    public static final DeviceInfoCollector instance = new DeviceInfoCollector();

    public Map<String, Object> collectDeviceInfo(Context context) {
        Map<String, Object> deviceInfo = new HashMap<>();

        // One try covers every put, so if a step throws, the keys already put stay and the later
        // ones are missing; the map is returned either way, never null.
        try {
            deviceInfo.put("make", Build.BRAND);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("product", Build.PRODUCT);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("fingerprint", Build.FINGERPRINT);
            deviceInfo.put("hardware", Build.HARDWARE);
            deviceInfo.put("os_ver", Build.VERSION.RELEASE);
            deviceInfo.put("os_ver_level", Build.VERSION.SDK_INT);

            RomUtil.RomInfo romInfo = RomUtil.getRomInfo();
            // When romInfo is null, the rom and rom_ver keys are left out entirely rather than set
            // empty.
            if (romInfo != null) {
                deviceInfo.put("rom", romInfo.getName());
                deviceInfo.put("rom_ver", romInfo.getVersion());
            }

            deviceInfo.put("ua", UserAgentUtil.getUserAgent(context));
            // Risk flags: 2 = detected, 1 = not detected
            deviceInfo.put("vpn", DeviceRiskUtil.hasVpn(context) ? 2 : 1);
            deviceInfo.put("proxy", DeviceRiskUtil.hasProxy() ? 2 : 1);
            deviceInfo.put("root", DeviceRiskUtil.isRooted() ? 2 : 1);
            deviceInfo.put("et", DeviceRiskUtil.isEmulator(context) ? 2 : 1);
            deviceInfo.put("vt", DeviceRiskUtil.isVirtualApp(context) ? 2 : 1);
            deviceInfo.put("xposed", DeviceRiskUtil.isXposed() ? 2 : 1);
            deviceInfo.put("hooked", DeviceRiskUtil.isHooked(context) ? 2 : 1);
            deviceInfo.put("adb_debug", DeviceRiskUtil.isAdbDebugEnabled(context) ? 2 : 1);
            deviceInfo.put("timezone", TimeZone.getDefault().getID());
            // Milliseconds since the epoch at collection time, so this value differs on every
            // call.
            deviceInfo.put("timestamp", System.currentTimeMillis());
            deviceInfo.put("havoc", HavocStatus.isHavoc(context) ? 2 : 1);
            deviceInfo.put("ks_md5", SignatureUtil.getMd5Fingerprint(context));
            deviceInfo.put("installer", InstallerUtil.getInstallerPackage(context));
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    public void fillDeviceInfo(Context context, JSONObject jsonObject) {
        Map<String, Object> deviceInfo = collectDeviceInfo(context);
        // Each put has its own try, so one rejected value does not stop the remaining keys; with
        // Android's JSONObject a null value, such as a user agent not yet loaded, removes the key
        // instead of storing it.
        for (String key : deviceInfo.keySet()) {
            try {
                jsonObject.put(key, deviceInfo.get(key));
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

}
