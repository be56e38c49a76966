/*
 * Holds a user agent string that init loads once and getUserAgent returns later. getUserAgent
 * never loads it, so it yields null until init has run, and on API 17 and up until the background
 * task has also finished.
 */
package com.app.meta.sdk.device.check;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.app.meta.sdk.executor.ThreadPoolFactory;

public class UserAgentUtil {

    /**
     * Read from the http.agent system property when the class loads; used on older devices off the
     * main thread and after any failure.
     */
    private static String defaultUserAgent = System.getProperty("http.agent");
    private static volatile String userAgent;

    public static void init(Context context) {
        loadUserAgent(context);
    }

    private static void loadUserAgent(final Context context) {
        if (userAgent == null) {
            synchronized (UserAgentUtil.class) {
                if (userAgent != null) {
                    return;
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // The lookup runs on an executor thread, so this method returns before
                        // userAgent is set.
                        ThreadPoolFactory.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // A failure here is not seen by the catch below, which only
                                // covers the submission.
                                try {
                                    userAgent = WebSettings.getDefaultUserAgent(context);
                                } catch (Exception | Error e) {
                                    userAgent = defaultUserAgent;
                                }
                            }
                        });
                    } else if (Looper.myLooper() == Looper.getMainLooper()) {
                        // A WebView is only created on the main thread.
                        userAgent = new WebView(context).getSettings().getUserAgentString();
                    } else {
                        userAgent = defaultUserAgent;
                    }
                } catch (Exception | Error e) {
                    userAgent = defaultUserAgent;
                }
            }
        }
    }

    /**
     * Returns the stored value as is; the context argument is unused.
     */
    public static String getUserAgent(Context context) {
        return userAgent;
    }

}
