/*
 * Names the vendor ROM (MIUI, EMUI, HarmonyOS, ColorOS, Funtouch OS, One UI, ...) and its version
 * from the ROM's own system property; null when none of the known properties is set.
 */
package com.app.meta.sdk.core.util.device.check;

import android.text.TextUtils;

import com.app.meta.sdk.device.check.DeviceRiskUtil;

public class RomUtil {

    // Pairs of ROM name and the system property holding its version
    private static final String[][] ROM_PROPERTIES = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"HarmonyOS", "hw_sc.build.platform.version"},
            {"EMUI", "ro.build.version.emui"},
            {"MagicOS", "ro.build.version.magic"},
            {"ColorOS", "ro.build.version.opporom"},
            {"realme UI", "ro.build.version.realmeui"},
            {"Funtouch OS", "ro.vivo.os.version"},
            {"One UI", "ro.build.version.oneui"},
            {"OxygenOS", "ro.oxygen.version"},
            {"Flyme", "ro.flyme.version.id"},
            {"LineageOS", "ro.lineage.version"},
    };

    public static RomInfo getRomInfo() {
        for (String[] rom : ROM_PROPERTIES) {
            String version = DeviceRiskUtil.getSystemProperty(rom[1], "");
            if (!TextUtils.isEmpty(version)) {
                return new RomInfo(rom[0], version);
            }
        }
        return null;
    }

    public static class RomInfo {
        private final String name;
        private final String version;

        RomInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
