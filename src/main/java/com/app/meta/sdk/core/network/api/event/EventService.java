/*
 * Retrofit service for the offer-wall calls: wall pages, one advertiser, offer records, events,
 * offer-finish reports and the server time. Each takes a JSON body that AppMetaInterceptor
 * completes with the common fields, then gzips and encrypts.
 */
package com.app.meta.sdk.core.network.api.event;

import com.app.meta.sdk.internal.net.api.offerwall.advertiser.AdvertiserResponse;
import com.app.meta.sdk.internal.net.api.offerwall.wall.OfferWallResponse;
import com.app.meta.sdk.offerrecord.OfferRecordResponse;
import com.app.meta.sdk.response.BaseResponse;
import com.app.meta.sdk.response.PlainResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EventService {

    @POST("api/v1/offerwall/get_offerwall")
    Call<OfferWallResponse> getOfferWall(@Body RequestBody body);

    @POST("api/v1/offerwall/get_advertiser")
    Call<AdvertiserResponse> getAdvertiser(@Body RequestBody body);

    @POST("api/v1/offerwall/get_offer_record")
    Call<OfferRecordResponse> getOfferRecord(@Body RequestBody body);

    @POST("api/v1/event/report")
    Call<PlainResponse> reportEvent(@Body RequestBody body);

    @POST("api/v1/offer/report_finish")
    Call<PlainResponse> reportOfferFinish(@Body RequestBody body);

    /**
     * data is the server's clock in milliseconds.
     */
    @POST("api/v1/common/get_server_time")
    Call<BaseResponse<Long>> getServerTime(@Body RequestBody body);
}
