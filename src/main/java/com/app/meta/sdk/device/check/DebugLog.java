/*
 * Writes debug-level log lines only while AppLogger reports debug mode, prefixing a fixed string
 * to each tag.
 */
package com.app.meta.sdk.device.check;

import android.util.Log;

import com.app.meta.sdk.internal.util.AppLogger;

public final class DebugLog {

    public static boolean isDebugEnabled() {
        return AppLogger.isDebugEnabled();
    }

    public static void logDebug(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.d("MetaSDK_Teat" + tag, msg, null);
        }
    }
}
