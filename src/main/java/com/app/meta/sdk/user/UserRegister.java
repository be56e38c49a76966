/*
 * Registers a partner user id with the server by posting {"partner_user_id": id} as JSON to
 * set_user_id without blocking. Only a successful reply carrying a non-empty user id is stored:
 * TrackStateStore gets the user response and the partner id, and then the callback receives that
 * same response. Every other outcome is reported to the callback as a fresh UserResponse whose
 * code and message carry the cause: no body, a non-zero code, null data, an empty id, or a network
 * failure. The callback is optional and is called once per request.
 */
package com.app.meta.sdk.user;

import android.content.Context;
import android.text.TextUtils;

import com.app.meta.sdk.api.user.MetaUser;
import com.app.meta.sdk.interceptor.ApiClient;
import com.app.meta.sdk.config.RemoteConfig;
import com.app.meta.sdk.internal.store.TrackStateStore;
import com.app.meta.sdk.internal.util.AppLogger;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 向服务端注册 partner user id，成功后保存返回的用户信息
 */

public class UserRegister {

    /**
     * Returns at once; nothing is stored and the callback has not run until the enqueued request
     * completes.
     */
    public static void registerUser(final Context context, final String userId, final RegisterCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops the key when the value is null, so a null userId still sends a
            // request, just with an empty object.
            jsonObject.put("partner_user_id", userId);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        AppLogger.debug("AppMetaUserManagerImpl", "registerUser: request: " + jsonObject.toString());

        // The request body is the same JSON text that was logged, tagged with the shared JSON
        // media type.
        RequestBody requestBody = RequestBody.create(RemoteConfig.JSON_MEDIA_TYPE, jsonObject.toString());
        ApiClient.getInstance().getUserService().setUserId(requestBody).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                AppLogger.debug("AppMetaUserManagerImpl", "registerUser: onResponse: " + response.body());
                // Retrofit leaves body() null for non-2xx replies, which ends in the branch that
                // reports the HTTP status code and message.
                UserResponse userResponse = response.body();
                if (userResponse != null) {
                    // A non-zero server code is treated like missing data, so both produce the
                    // "AppMetaUser is null" report.
                    MetaUser metaUser = userResponse.isSuccess() ? userResponse.getData() : null;
                    if (metaUser != null) {
                        if (!TextUtils.isEmpty(metaUser.getUserId())) {
                            // Both saves run before the callback, so code inside onFinish already
                            // finds the new user and partner id in TrackStateStore.
                            TrackStateStore.User.saveUser(context, userResponse);

                            TrackStateStore.User.savePartnerUserId(context, userId);

                            if (callback != null) {
                                callback.onFinish(userResponse);
                            }
                        } else {
                            // Keeps the server's code and appends the cause, so code 0 with
                            // message "ok" arrives as code 0, "ok, AppMeta UserId is empty", with
                            // null data.
                            finish(callback, userResponse.getCode(), userResponse.getMessage() + ", AppMeta UserId is empty");
                        }
                    } else {
                        finish(callback, userResponse.getCode(), userResponse.getMessage() + ", AppMetaUser is null");
                    }
                } else {
                    finish(callback, response.code(), response.message() + ", AppMetaUserResponse is null");
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // No code is set on this path, so the callback sees the default -1 and the
                // throwable's message, which may be null.
                AppLogger.error("AppMetaUserManagerImpl", "registerUser: onFailure");
                t.printStackTrace();

                if (callback != null) {
                    UserResponse userResponse = UserResponse.create();
                    userResponse.setMessage(t.getMessage());
                    callback.onFinish(userResponse);
                }
            }

            // Builds a new response rather than passing on the server's one, so data here is
            // always null.
            private void finish(RegisterCallback callback, int code, String message) {
                if (callback != null) {
                    UserResponse response = UserResponse.create();
                    response.setCode(code);
                    response.setMessage(message);
                    callback.onFinish(response);
                }
            }
        });
    }

    /**
     * The empty-id failure keeps code 0, so isSuccess() alone does not mean a user was stored; a
     * stored registration also has non-null data.
     */
    public interface RegisterCallback {

        void onFinish(UserResponse response);
    }
}
