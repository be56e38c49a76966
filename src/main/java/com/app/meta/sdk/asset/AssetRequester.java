/*
 * Asks the backend for the user's assets and always answers through the callback. An empty
 * AssetResponse stands in for a missing body or a failed call.
 */
package com.app.meta.sdk.asset;

import android.content.Context;

import com.app.meta.sdk.interceptor.ApiClient;
import com.app.meta.sdk.config.RemoteConfig;
import com.app.meta.sdk.internal.util.AppLogger;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssetRequester {
    public interface AssetCallback {
        void onFinish(AssetResponse assetResponse);
    }

    public static void requestAsset(final Context context, final AssetCallback callback) {
        // The request is sent empty because AppMetaInterceptor fills in all the common fields, so
        // the logged request has no fields.
        JSONObject jsonObject = new JSONObject();
        AppLogger.info("MetaAssetManagerImpl", "requestAsset: request: " + jsonObject.toString());

        RequestBody requestBody = RequestBody.create(RemoteConfig.JSON_MEDIA_TYPE, jsonObject.toString());

        // enqueue returns at once; the result arrives later through Retrofit's callback executor.
        ApiClient.getInstance().getAssetService().getAsset(requestBody).enqueue(new Callback<AssetResponse>() {
            @Override
            public void onResponse(Call<AssetResponse> call, Response<AssetResponse> response) {
                AppLogger.info("MetaAssetManagerImpl", "requestAsset: onResponse");
                // body() is null for non-2xx replies, so those end up as the empty response below.
                AssetResponse assetResponse = response.body();
                if (assetResponse != null) {
                    AppLogger.info("MetaAssetManagerImpl", "requestAsset, assetResponse is: " + assetResponse);
                    if (callback != null) {
                        callback.onFinish(assetResponse);
                    }
                } else {
                    AppLogger.error("MetaAssetManagerImpl", "requestAsset, assetResponse is null");
                    if (callback != null) {
                        callback.onFinish(AssetResponse.empty());
                    }
                }
            }

            // Network errors, timeouts, interceptor exceptions and conversion failures arrive
            // here; the callback still gets a non-null response.
            @Override
            public void onFailure(Call<AssetResponse> call, Throwable t) {
                AppLogger.info("MetaAssetManagerImpl", "requestAsset: onFailure");
                t.printStackTrace();
                if (callback != null) {
                    callback.onFinish(AssetResponse.empty());
                }
            }
        });
    }
}
