/*
 * Risk checks for the running device cover proxy settings, root, Xposed, virtual-app containers,
 * VPN, ADB debugging, emulators and hooks, each returning a plain boolean. Root, Xposed, emulator
 * and virtual-app answers are computed on the first call and kept in static Boolean fields for the
 * rest of the process. Proxy, VPN, ADB and hook checks run fresh on every call. getSystemProperty
 * reads android.os.SystemProperties through reflection and feeds the ADB check.
 */
package com.app.meta.sdk.device.check;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.app.meta.sdk.device.check.detect.EmulatorCheck;
import com.app.meta.sdk.core.util.device.check.detect.HookCheck;
import com.app.meta.sdk.core.util.device.check.detect.RootCheck;
import com.app.meta.sdk.device.check.detect.VirtualAppCheck;

import java.lang.reflect.Method;

public class DeviceRiskUtil {

    /**
     * Null means not yet computed; after the first check each field holds its result, so later
     * changes on the device are not seen until the process restarts.
     */
    private static Boolean rootCache = null;
    private static Boolean xposedCache = null;
    private static Boolean emulatorCache = null;
    private static Boolean virtualCache = null;

    public static boolean hasProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        // A missing port becomes -1, so a host without a port counts as no proxy; both properties
        // must be set for true, e.g. any host with port "8080" gives true.
        int port = Integer.parseInt(portStr != null ? portStr : "-1");
        return !TextUtils.isEmpty(proxyHost) && port != -1;
    }

    public static boolean isRooted() {

        if (rootCache == null) {
            rootCache = RootCheck.isRooted();
        }
        return rootCache;
    }

    public static boolean isXposed() {
        if (xposedCache == null) {
            // The stack check runs first and short-circuits, so class loading is skipped when a
            // bridge frame is already on the stack.
            xposedCache = hasXposedStackTrace() || hasXposedClasses();
        }
        return xposedCache;
    }

    public static boolean isVirtualApp(Context context) {
        if (virtualCache == null) {
            // Any result other than 1 counts as virtual, so both 2 (found) and 3 (the suspicious
            // socket check) give true.
            virtualCache = VirtualAppCheck.checkVirtualApp(context) != 1;
        }
        return virtualCache;
    }

    public static boolean hasVpn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        // Counts a VPN only when a VPN network exists and is connected or connecting; no VPN
        // network info gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private static boolean hasXposedClasses() {
        try {
            // Loading through the system class loader tells whether the class is present;
            // InstantiationException or IllegalAccessException still prove it exists and return
            // true, while ClassNotFoundException returns false at once without probing the second
            // class.
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            classLoader.loadClass("de.robv.android.xposed.XposedHelpers").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }

        try {
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            // Reached only when the first class loaded and instantiated without exception; the
            // bridge class is then probed the same way, and a missing bridge gives false.
            classLoader.loadClass("de.robv.android.xposed.XposedBridge").newInstance();
            return true;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isAdbDebugEnabled(Context context) {
        // Checks run in order and the first hit returns true: either USB config property
        // containing "adb", then the ADB_ENABLED setting, then adb_wifi_enabled; a missing setting
        // reads as 0.
        String usbConfig = getSystemProperty("persist.sys.usb.config", "");
        DebugLog.logDebug("DeviceCheckUtil", "usbConfig: " + usbConfig);
        if (usbConfig != null && usbConfig.contains("adb")) {
            return true;
        }
        String sysUsbConfig = getSystemProperty("sys.usb.config", "");
        DebugLog.logDebug("DeviceCheckUtil", "usbConfig2: " + sysUsbConfig);
        if (sysUsbConfig != null && sysUsbConfig.contains("adb")) {
            return true;
        }
        boolean adbEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
        if (adbEnabled) {
            DebugLog.logDebug("DeviceCheckUtil", "ADB_ENABLED");
            return true;
        }
        boolean adbWifiEnabled = Settings.Secure.getInt(context.getContentResolver(), "adb_wifi_enabled", 0) > 0;
        if (adbWifiEnabled) {
            DebugLog.logDebug("DeviceCheckUtil", "ADB_WIFI_ENABLED");
        }
        return adbWifiEnabled;
    }

    public static boolean isEmulator(Context context) {
        if (emulatorCache == null) {
            // Only a 2 from EmulatorCheck counts as an emulator; 1 or any other value caches
            // false.
            if (EmulatorCheck.checkEmulator(context) == 2) {
                emulatorCache = true;
            } else {
                emulatorCache = false;
            }
        }
        return emulatorCache;
    }

    public static boolean isHooked(Context context) {
        // Not cached, so HookCheck runs on every call.
        return HookCheck.check(context);
    }

    // Looks for the Xposed bridge in the current call stack
    private static boolean hasXposedStackTrace() {
        String className = "de.robv.android.xposed.XposedBridge";
        try {
            // Throwing and catching a local exception captures the current stack; a frame whose
            // class name contains the bridge name means this call passed through it.
            throw new Exception("gg");
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            for (StackTraceElement ste : stackTrace) {
                if (ste.getClassName().contains(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getSystemProperty(String propName, String defaultValue) {
        String value = defaultValue;
        try {
            // Reaches the hidden SystemProperties.get(String, String) by reflection; any exception
            // or error is swallowed and the passed default is returned.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, propName, ""));
        } catch (Exception | Error e) {
        }
        return value;
    }

}
