/*
 * Retrofit service for the POST that registers a user id; the caller builds the JSON body.
 */
package com.app.meta.sdk.user;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserApi {

    @POST("api/v1/user/set_user_id")
    Call<UserResponse> setUserId(@Body RequestBody requestBody);
}
