/*
 * The SDK's network front for the offer wall: keeps the offset between the device clock and the
 * server's, requests wall pages, advertisers and offer records, reports events and finished
 * offers through ApiClient's EventService, and fires tracking URLs off the main thread.
 */
package com.app.meta.sdk.internal.net.api.offerwall.wall;

import android.content.Context;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.config.RemoteConfig;
import com.app.meta.sdk.interceptor.ApiClient;
import com.app.meta.sdk.internal.net.api.offerwall.advertiser.AdvertiserCallback;
import com.app.meta.sdk.internal.net.api.offerwall.advertiser.AdvertiserResponse;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.offerrecord.OfferRecordCallback;
import com.app.meta.sdk.offerrecord.OfferRecordResponse;
import com.app.meta.sdk.offerwall.event.OfferFinishReporter;
import com.app.meta.sdk.response.BaseResponse;
import com.app.meta.sdk.response.PlainResponse;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerClock {
    private static final String TAG = "ServerClock";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final ServerClock instance = new ServerClock();

    /**
     * Tracking URLs go to third parties, so they use a plain client without the SDK interceptor.
     */
    private final OkHttpClient trackClient = new OkHttpClient();
    /**
     * Milliseconds added to the device clock; volatile because init's callback writes it while
     * getCurrentTime may read it on another thread.
     */
    private volatile long offset;

    /**
     * Gives every request the same result shape, so enqueue can serve all of them; the public
     * callbacks plug in as method references.
     */
    private interface Finish<R> {
        void onFinish(R response);
    }

    private ServerClock() {
    }

    public static ServerClock getInstance() {
        return instance;
    }

    /**
     * Asks for the server time once; the offset stays 0 when the request fails.
     */
    public void init(Context context) {
        // sentAt is taken before the call is queued, so the measured round trip also covers the
        // queueing time.
        final long sentAt = System.currentTimeMillis();
        enqueue("getServerTime", ApiClient.getInstance().getEventService().getServerTime(body()),
                new BaseResponse<Long>(), new Finish<BaseResponse<Long>>() {
                    @Override
                    public void onFinish(BaseResponse<Long> response) {
                        // Only a success with data changes the offset. Example: sent at 1000,
                        // reply at 1200, server says 5000; the midpoint is 1100, so the offset is
                        // 3900. Calling init again replaces it.
                        if (response.isSuccess() && response.getData() != null) {
                            // The server read its clock about halfway through the round trip.
                            offset = response.getData() - (sentAt + System.currentTimeMillis()) / 2;
                            AppLogger.debug(TAG, "server time offset: " + offset);
                        }
                    }
                });
    }

    public long getCurrentTime() {
        // Until init's reply arrives, or if it failed, this is plain device time.
        return System.currentTimeMillis() + offset;
    }

    public void requestOfferWall(Context context, String status, int page, int size, OfferWallCallback callback) {
        // The wall id comes from the SDK's init config; a null status is dropped from the body.
        enqueue("requestOfferWall", ApiClient.getInstance().getEventService().getOfferWall(body(
                "offerwall_id", MetaSDK.getInstance().getInitConfig().getOfferWallId(),
                "status", status, "page_index", page, "page_size", size)),
                new OfferWallResponse(), callback::onFinish);
    }

    public void requestAdvertiser(Context context, long advertiserId, String rtId, AdvertiserCallback callback) {
        enqueue("requestAdvertiser", ApiClient.getInstance().getEventService().getAdvertiser(body(
                "advertiser_id", advertiserId, "rt_id", rtId)),
                new AdvertiserResponse(), callback::onFinish);
    }

    public void requestOfferRecord(Context context, String status, int page, int size, OfferRecordCallback callback) {
        // Unlike the wall request, no offerwall_id is sent; records are paged by status only.
        enqueue("requestOfferRecord", ApiClient.getInstance().getEventService().getOfferRecord(body(
                "status", status, "page_index", page, "page_size", size)),
                OfferRecordResponse.create(), callback::onFinish);
    }

    public void reportEvent(Context context, String name, String offerWallId, long advertiserId, long offerId, String rtId) {
        // The reply is only logged; nothing is retried or passed back to the caller.
        enqueue("reportEvent", ApiClient.getInstance().getEventService().reportEvent(body(
                "name", name, "offerwall_id", offerWallId, "advertiser_id", advertiserId,
                "offer_id", offerId, "rt_id", rtId)),
                new PlainResponse(), new Finish<PlainResponse>() {
                    @Override
                    public void onFinish(PlainResponse response) {
                        AppLogger.debug(TAG, "reportEvent " + name + ": " + response);
                    }
                });
    }

    /**
     * Only a successful reply is passed on to OfferFinishReporter.
     */
    public void reportOfferFinish(Context context, final long advertiserId, final long offerId, final boolean isInstall, String extra) {
        // The extra argument travels in the rt_id field of the request.
        enqueue("reportOfferFinish", ApiClient.getInstance().getEventService().reportOfferFinish(body(
                "advertiser_id", advertiserId, "offer_id", offerId, "is_install", isInstall, "rt_id", extra)),
                new PlainResponse(), new Finish<PlainResponse>() {
                    @Override
                    public void onFinish(PlainResponse response) {
                        AppLogger.debug(TAG, "reportOfferFinish: " + response);
                        if (response.isSuccess()) {
                            try {
                                // OfferFinishReporter gets a fresh object with only the
                                // advertiser, offer and install flag, not rt_id; any throw while
                                // building it or reporting is caught so it does not escape the
                                // network callback.
                                JSONObject params = new JSONObject();
                                params.put("advertiser_id", advertiserId);
                                params.put("offer_id", offerId);
                                params.put("is_install", isInstall);
                                OfferFinishReporter.instance.reportFinish(params);
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void trackUrls(Context context, List<String> urls) {
        // Each URL is a separate request, so replies can finish in any order.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            trackUrl(context, url);
        }
    }

    /**
     * A GET on OkHttp's own threads; the reply is only logged.
     */
    public void trackUrl(Context context, final String url) {
        try {
            // Request.Builder.url throws for a null, malformed or non-http(s) URL; the catch below
            // logs it, so one bad URL does not stop the rest of trackUrls' loop.
            trackClient.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    AppLogger.error(TAG, "trackUrl failed: " + url + ", " + e);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    AppLogger.debug(TAG, "trackUrl: " + url + ", code: " + response.code());
                    // The body is never read; closing it releases the connection back to the
                    // client's pool.
                    response.close();
                }
            });
        } catch (Exception | Error e) {
            AppLogger.error(TAG, "trackUrl: bad url " + url);
        }
    }

    /**
     * A JSON body from key/value pairs; null values are left out.
     */
    private static RequestBody body(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Values sit at odd indexes after their keys. An odd count or a non-String key throws
            // part way; the catch keeps the pairs already added, and the body is still sent.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return RequestBody.create(RemoteConfig.JSON_MEDIA_TYPE, json.toString());
    }

    /**
     * The callback always gets a response: the server's, or the given empty one carrying the HTTP
     * status (no body) or the failure's text (code -1).
     */
    private static <R extends BaseResponse<?>> void enqueue(final String name, Call<R> call, final R failure, final Finish<R> finish) {
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                R body = response.body();
                // A non-2xx reply also arrives here with a null body; for example, HTTP 500 gives
                // code 500 and the message "Internal Server Error, requestOfferWall response is
                // null".
                if (body == null) {
                    AppLogger.error(TAG, name + ": no body, " + response.code());
                    // Each public method passes a new object, so setting its code and message
                    // touches no other request.
                    failure.setCode(response.code());
                    failure.setMessage(response.message() + ", " + name + " response is null");
                    body = failure;
                }
                finish.onFinish(body);
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                AppLogger.error(TAG, name + ": onFailure, " + t);
                // Timeouts, refused connections and the IOException CryptoUtil raises all arrive
                // here, and the message is the throwable's toString.
                failure.setMessage(String.valueOf(t));
                finish.onFinish(failure);
            }
        });
    }
}
