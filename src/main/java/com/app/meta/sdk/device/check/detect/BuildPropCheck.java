/*
 * Emulator check on build properties: generic or sdk fingerprints, goldfish or ranchu hardware,
 * emulator models, makers and products, and the qemu kernel flag.
 */
package com.app.meta.sdk.device.check.detect;

import android.content.Context;
import android.os.Build;

import com.app.meta.sdk.device.check.DeviceRiskUtil;

public class BuildPropCheck {

    public static boolean check(Context context) {
        String fingerprint = Build.FINGERPRINT;
        String hardware = Build.HARDWARE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        // The || chain stops at the first true term, and any one term marks an emulator. Most
        // terms are prefix or substring tests, so a model such as "sdk_gphone64_x86_64" matches
        // the startsWith term. Brand and device must both start with "generic". ro.kernel.qemu is
        // read with "" as default, so an unset property never matches.
        return fingerprint.startsWith("generic") || fingerprint.contains("/sdk_") || fingerprint.contains(":sdk_")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || model.startsWith("sdk_gphone")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || product.equals("google_sdk") || product.startsWith("sdk") || product.contains("vbox86p")
                || product.contains("emulator") || product.contains("simulator")
                || "1".equals(DeviceRiskUtil.getSystemProperty("ro.kernel.qemu", ""));
    }
}
