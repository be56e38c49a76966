/*
 * Hook check: an installed hooking tool (Xposed, LSPosed, EdXposed, Substrate, Frida server app),
 * or a hooking library mapped into this process.
 */
package com.app.meta.sdk.core.util.device.check.detect;

import android.content.Context;

import com.app.meta.sdk.internal.util.PackageUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class HookCheck {

    private static final String[] PACKAGES = {
            "de.robv.android.xposed.installer", "org.lsposed.manager", "org.meowcat.edxposed.manager",
            "com.saurik.substrate", "re.frida.server",
    };

    private static final String[] LIBRARIES = {"XposedBridge.jar", "libsubstrate", "frida", "libriru", "lspd"};

    /**
     * Installed tool packages are checked first and the first hit returns; only when none is found
     * is this process's memory map scanned line by line.
     */
    public static boolean check(Context context) {
        for (String packageName : PACKAGES) {
            if (PackageUtil.isAppInstalled(context, packageName)) {
                return true;
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (String library : LIBRARIES) {
                    // A plain substring test on the whole mapping line, so a path containing
                    // "frida" anywhere, in a directory or a file name, counts as a hit.
                    if (line.contains(library)) {
                        return true;
                    }
                }
            }
        } catch (Exception | Error e) {
            // A maps file that cannot be read is only logged, and the method falls through to
            // false instead of throwing.
            e.printStackTrace();
        }
        return false;
    }
}
