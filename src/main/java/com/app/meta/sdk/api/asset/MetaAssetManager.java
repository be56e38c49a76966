/*
 * Singleton that asks AssetRequester for the user's asset and turns each AssetResponse into either
 * onSuccess or onFail on the listener. A null listener still sends the request; the result is then
 * only logged.
 */
package com.app.meta.sdk.api.asset;

import android.content.Context;

import com.app.meta.sdk.asset.AssetRequester;
import com.app.meta.sdk.asset.AssetResponse;
import com.app.meta.sdk.internal.util.AppLogger;

public class MetaAssetManager {

    private static final MetaAssetManager INSTANCE = new MetaAssetManager();

    public static MetaAssetManager getInstance() {
        return INSTANCE;
    }

    private MetaAssetManager() {

    }

    /**
     * Returns at once; the listener is called later, from AssetRequester's callback.
     */
    public void requestAsset(Context context, final RequestAssetListener listener) {
        AppLogger.debug("MetaAssetManager", "requestAsset");
        AssetRequester.requestAsset(context, new AssetRequester.AssetCallback() {
            @Override
            public void onFinish(AssetResponse response) {
                AppLogger.debug("MetaAssetManager", "requestAsset onFinish: " + response);
                if (listener != null) {
                    // Success forwards only the data, without a null check; failure forwards the
                    // code and message.
                    if (response.isSuccess()) {
                        listener.onSuccess(response.getData());
                    } else {
                        listener.onFail(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    public interface RequestAssetListener {

        void onSuccess(MetaAsset metaAsset);

        void onFail(int code, String message);
    }
}
