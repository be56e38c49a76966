/*
 * Debug log lines for the ad SDK part.
 */
package com.obtador.ads.util;

import android.util.Log;

public final class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
