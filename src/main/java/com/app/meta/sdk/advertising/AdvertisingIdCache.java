/*
 * Keeps one advertising id per process, looked up on first demand and then reused. prefetchAsync
 * runs that lookup on a pool thread because the client refuses the main thread.
 */
package com.app.meta.sdk.advertising;

import android.content.Context;
import android.text.TextUtils;

import com.app.meta.sdk.executor.ThreadPoolFactory;

public class AdvertisingIdCache {
    // An all-zero id marks a failed lookup and is reported as empty
    private static String cachedId;

    public static void prefetchAsync(final Context context) {
        ThreadPoolFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getAdvertisingId(context);
            }
        });
    }

    public static String getAdvertisingId(Context context) {
        if (context == null) {
            // A null context skips any lookup and answers only from the cache, which may still be
            // null.
            return ("00000000-0000-0000-0000-000000000000".equals(cachedId)) ? "" : cachedId;
        }
        if (TextUtils.isEmpty(cachedId)) {
            try {
                cachedId = AdvertisingIdClient.getAdvertisingInfo(context).getId();
            } catch (Exception | Error exception) {
                // Any failure, including Errors, stores the sentinel; because it is non-empty, it
                // stops later calls from retrying the lookup.
                cachedId = "00000000-0000-0000-0000-000000000000";
            }
            return getCachedId();
        }
        return ("00000000-0000-0000-0000-000000000000".equals(cachedId)) ? "" : cachedId;
    }

    public static String getCachedId() {
        return "00000000-0000-0000-0000-000000000000".equals(cachedId) ? "" : cachedId;
    }

}
