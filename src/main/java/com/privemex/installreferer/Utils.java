/*
 * SharedPreferences store for the install referrer results (is_organic, install_referrer).
 */
package com.privemex.installreferer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one private preferences file named "install_referrer", and the keys are
 * chosen by the callers.
 */
public class Utils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("install_referrer", Context.MODE_PRIVATE);
    }

    /**
     * Tells a key that was never written apart from one holding the default value, for example an
     * unset is_organic versus a stored false.
     */
    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type.
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value, but a process that dies first can lose it.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
