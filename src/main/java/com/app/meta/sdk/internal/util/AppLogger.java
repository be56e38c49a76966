/*
 * The SDK's log front: writes to android.util.Log only while the SDK runs in debug mode.
 */
package com.app.meta.sdk.internal.util;

import android.util.Log;

import com.app.meta.sdk.api.MetaSDK;

/**
 * Every method checks isDebugEnabled again on each call, so a change to debug mode in the init
 * config takes effect from the next log line, and with debug mode off nothing reaches
 * android.util.Log.
 */
public class AppLogger {

    public static boolean isDebugEnabled() {
        // Reads the flag through MetaSDK's init config on every call, so each log call depends on
        // that config being reachable at the time.
        return MetaSDK.getInstance().getInitConfig().isDebugMode();
    }

    public static void log(String tag, String message) {
        if (isDebugEnabled()) {
            Log.v(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (isDebugEnabled()) {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (isDebugEnabled()) {
            Log.e(tag, message);
        }
    }
}
