/*
 * Resolves an advertiser link by following HTTP redirects itself until it reaches a Play Store
 * URL, then opens it, with a waiting dialog or toast covering the network work. startAdvertiser
 * shows the waiting UI on the calling thread and hands a StartTask to a pool executor. That task
 * calls processUrl on the worker thread. Every outcome comes back through a RedirectCallback that
 * posts to mainHandler, where CallbackRunnable dismisses the dialog and notifies the listener. The
 * singleton holds at most one waitingDialog, which is shared between the show and dismiss steps.
 */
package com.app.meta.sdk.redirect;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.meta.sdk.R;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.internal.util.StreamUtils;
import com.app.meta.sdk.core.util.ToastUtils;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.app.meta.sdk.executor.ThreadPoolFactory;
import com.app.meta.sdk.response.BaseResponse;
import com.app.meta.sdk.response.PlainResponse;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class RedirectHelper {

    /**
     * Set by showWaitingDialog and cleared by dismissWaitingDialog; showing another dialog first
     * dismisses the one held here.
     */
    private WaitingDialog waitingDialog;
    private static RedirectHelper instance;

    private RedirectHelper() {
    }

    public static RedirectHelper getInstance() {
        if (instance == null) {
            synchronized (RedirectHelper.class) {
                if (instance == null) {
                    instance = new RedirectHelper();
                }
            }
        }
        return instance;
    }



    public void startAdvertiser(final Context context, final String url, final MetaAdvertiser advertiser, final MetaOfferWallManager.StartAdvertiserListener listener) {
        // When the cache check fails, the URL goes straight to the browser and the listener is
        // told success without any network work.
        if (!isCacheValid(advertiser.getId())) {
            GooglePlayUtils.openBrowserByUrl(context, url);
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // Captured here and carried through StartTask so CallbackRunnable can log the total
        // duration of the request.
        long startTime = System.currentTimeMillis();
        // A dialog needs an Activity window, so other contexts get a toast instead.
        if (context instanceof Activity) {
            showWaitingDialog((Activity) context);
        } else {
            ToastUtils.show(context, R.string.meta_sdk_comm_waiting);
        }

        // The network requests in processUrl run on the executor so they stay off the calling
        // thread.
        ThreadPoolFactory.getExecutor().execute(new StartTask(this, context, url, listener, startTime));
    }

    final boolean isAllowed() {
        return true;
    }

    /**
     * 重定向处理
     * @param context 上下文
     * @param includeData 是否有返回结果
     * @param url 需要处理的Url
     * @param callback 结果回调
     */
    public void processUrl(Context context, boolean includeData, String url, RedirectCallback callback) {
        AppLogger.debug("RedirectHelper", "processUrl: " + url);
        // The market scheme check ignores case, while the Play https prefix check below is
        // case-sensitive.
        if (url.toLowerCase().startsWith("market://")) {
            try {
                GooglePlayUtils.openGooglePlayUrl(context, url);
                // Success is reported as soon as openGooglePlayUrl returns, since that method
                // handles its own launch failures by falling back to the browser.
                callback.onResult(true, 0, "Success: Market Url");
            } catch (Exception | Error e) {
                e.printStackTrace();
                AppLogger.info("RedirectHelper","JumpToGooglePlay Exception");
                callback.onResult(false, -1, "Error: Jump Market Fail");
            }
        } else if (url.startsWith("https://play.google.com/store/apps/")) {
            try {
                GooglePlayUtils.openGooglePlayUrl(context, url);
                callback.onResult(true, 0, "Success: Google Play Url");
            } catch (Exception | Error e) {
                AppLogger.info("RedirectHelper","JumpToGooglePlay Exception");
                callback.onResult(false, -1, "Error: Jump Google Play Fail");
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = openConnection(url);
                if (urlConnection == null) {
                    callback.onResult(false, -1, "Error: URLConnection Null");
                    return;
                }
                int responseCode = urlConnection.getResponseCode();
                AppLogger.debug("RedirectHelper", "Status code: " + responseCode);

                if (isRedirectStatus(responseCode)) {
                    String realUrl = urlConnection.getHeaderField("Location");
                    AppLogger.debug("RedirectHelper", "Redirect url: " + realUrl);
                    if (!TextUtils.isEmpty(realUrl)) {
                        processUrl(context, false, realUrl, callback);
                    } else {
                        callback.onResult(false, -1, "Error: Redirect Location Empty");
                    }
                } else if (responseCode == HttpURLConnection.HTTP_OK) {
                    // A 200 on a later hop means the chain ended on a page rather than a store
                    // URL, which counts as failure.
                    if (!includeData) {
                        callback.onResult(false, -1, "Error: End With No Redirect");
                        return;
                    }
                    BaseResponse localResponse = null;
                    try {
                        String message = urlConnection.getResponseMessage();
                        InputStream is = urlConnection.getInputStream();
                        String responseStr = StreamUtils.readString(is, Charset.forName("utf-8"));
                        AppLogger.debug("RedirectHelper", "responseMessage: " + message + ", responseString: " + responseStr);
                        // On the first hop, the 200 body is parsed as a PlainResponse so the
                        // server's code and message are passed on. A read or parse error leaves
                        // localResponse null, and the generic error is reported instead.
                        localResponse = new Gson().fromJson(responseStr, PlainResponse.class);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    if (localResponse != null) {
                        // The server code reaches CallbackRunnable, which opens the browser for
                        // codes of 0 or less and shows a toast for positive codes.
                        callback.onResult(false, localResponse.getCode(), localResponse.getSubCode() + ", " + localResponse.getMessage());
                    } else {
                        callback.onResult(false, -1, "Error: End With No Redirect");
                    }
                } else {
                    callback.onResult(false, -1, "Error: End With No Redirect");
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                // The message includes the exception's class name and the URL being fetched when
                // it was thrown.
                callback.onResult(false, -1, "Error: Redirect Exception, " + e.getClass().getSimpleName() + ", " + url);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } else {
            callback.onResult(false, -1, "Error: Invalid Url");
        }
    }

    /**
     * Returns a connected GET connection with 15-second connect and read timeouts, or null on any
     * error, which processUrl reports as "URLConnection Null". Redirects are not followed here, so
     * processUrl sees each hop's Location, the store URL among them.
     */
    private HttpURLConnection openConnection(String url) {
        try {
            URL baseUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) baseUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(false);

            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.connect();
            return connection;
        } catch (Exception | Error e) {
            e.printStackTrace();
            return null;
        }
    }


    public boolean isCacheValid(long advertiserId) {
        return true;
    }

    /**
     * Main-looper handler used by ProcessCallback so that the dialog and the listener are touched
     * on the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private void showWaitingDialog(Activity context) {
        // A dialog still showing from an earlier start is closed before its reference is replaced.
        dismissWaitingDialog();
        waitingDialog = new WaitingDialog(context);
        waitingDialog.setMessage(R.string.meta_sdk_comm_waiting);
        waitingDialog.show();
    }

    final void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            // Clearing the field makes a repeated call do nothing. The dialog's own one-second
            // minimum may still delay the actual close.
            waitingDialog = null;
        }
    }

    /**
     * Treats 301, 302, 303, 307 and 308 as redirects whose Location header should be followed.
     */
    private boolean isRedirectStatus(int code) {
        return code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP ||
                code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
    }
}
