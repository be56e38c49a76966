/*
 * Fetches the advertising id once and caches it in a static field. init runs the same lookup on a
 * new thread so the caller does not wait for it.
 */
package com.zendarex.game;

import android.content.Context;
import android.text.TextUtils;

import com.app.meta.sdk.advertising.AdvertisingIdClient;

public class GaidUtil {
    public static final String DEFAULT_VALUE = "";

    private static String sAdvertisingId;

    public static void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAdvertisingId(context);
            }
        }).start();
    }

    /**
     * A null context returns the cache as it is, which is null before any lookup. An empty cache
     * triggers a lookup. A failure stores the empty default, so the next call with a context tries
     * again.
     */
    public static String getAdvertisingId(Context context) {
        if (context == null) {
            return sAdvertisingId;
        }
        if (TextUtils.isEmpty(sAdvertisingId)) {
            sAdvertisingId = DEFAULT_VALUE;
            try {
                sAdvertisingId = AdvertisingIdClient.getAdvertisingInfo(context).getId();
            } catch (Exception | Error e) {
                sAdvertisingId = DEFAULT_VALUE;
            }
            return sAdvertisingId;
        } else {
            return sAdvertisingId;
        }
    }
}
