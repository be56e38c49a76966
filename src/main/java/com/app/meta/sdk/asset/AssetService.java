/*
 * Retrofit interface for the asset lookup; AppMetaInterceptor rewrites the body before it is sent.
 */
package com.app.meta.sdk.asset;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AssetService {

    @POST("api/v1/user/get_asset")
    Call<AssetResponse> getAsset(@Body RequestBody body);

}
