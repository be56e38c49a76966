/*
 * Asset reply type; empty() yields a new default instance used as the failure fallback.
 */
package com.app.meta.sdk.asset;

import com.app.meta.sdk.api.asset.MetaAsset;
import com.app.meta.sdk.response.BaseResponse;

public class AssetResponse extends BaseResponse<MetaAsset> {

    public static AssetResponse empty() {
        return new AssetResponse();
    }
}
