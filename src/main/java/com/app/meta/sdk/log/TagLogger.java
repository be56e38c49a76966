/*
 * Keeps one logger per FlyerType, each writing to the Android log under a tag prefix built from
 * that type's name, and only while AppLogger reports debug logging enabled.
 */
package com.app.meta.sdk.log;

import android.util.Log;

import com.app.meta.sdk.internal.flyer.model.FlyerType;
import com.app.meta.sdk.internal.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

public final class TagLogger {

    private String prefix;

    private String tag;

    /**
     * Cache keyed by type, guarded by the synchronized getInstance, so each type gets exactly one
     * logger.
     */
    private static Map<FlyerType, TagLogger> instances = new HashMap<>();

    private TagLogger(FlyerType type) {
        this.tag = "DataFlyer_" + type.name();
        this.prefix = "[" + tag + " 1.0.alpha9] : ";
    }

    public static synchronized TagLogger getInstance(FlyerType type) {
        if (!instances.containsKey(type)) {
            instances.put(type, new TagLogger(type));
        }
        return instances.get(type);
    }

    public void logError(String tag, String message) {
        this.error(tag, message, null);
    }

    private boolean isEnabled() {
        return AppLogger.isDebugEnabled();
    }

    /**
     * The caller's tag is appended to the prefix to form the Android log tag.
     */
    public void debug(String tag, String message) {
        if (isEnabled()) {
            Log.d(prefix + tag, message, null);
        }
    }

    public void error(String tag, String message, Throwable throwable) {
        if (isEnabled()) {
            Log.e(prefix + tag, message, throwable);
        }
    }
}
