/*
 * Keeps the registered user for the process. getUser answers from an in-memory copy and otherwise
 * parses a cached JSON response with Gson, while registerUser hands registration to UserRegister
 * and maps its response onto a listener. Only getUser fills the in-memory copy, so registration
 * results reach the caller but are not stored here.
 */
package com.app.meta.sdk.api.user;

import android.content.Context;
import android.text.TextUtils;

import com.app.meta.sdk.internal.store.TrackStateStore;
import com.app.meta.sdk.user.UserRegister;
import com.app.meta.sdk.user.UserResponse;
import com.app.meta.sdk.internal.util.AppLogger;
import com.google.gson.Gson;

/**
 * 用户管理模块
 */
public class MetaUserManager {

    private static MetaUserManager instance = new MetaUserManager();
    /**
     * Set only once a cached response yields a user, and never cleared in this class.
     */
    private MetaUser cachedUser;

    private MetaUserManager() {
    }

    public static MetaUserManager getInstance() {
        return instance;
    }

    /**
     * 获取用户数据
     */
    public synchronized MetaUser getUser(Context context) {
        // The method is synchronized, so concurrent callers see the check of cachedUser and its
        // assignment as one step.
        MetaUser metaUser = this.cachedUser;
        if (metaUser != null) {
            return metaUser;
        }
        //从本地缓存获取
        String metaUserResponse = TrackStateStore.User.getCachedResponse(context);
        AppLogger.info("AppMetaUserManager", "getUser: cachedMetaUserResponse: " + metaUserResponse);
        if (!TextUtils.isEmpty(metaUserResponse)) {
            UserResponse response = new Gson().fromJson(metaUserResponse, UserResponse.class);
            if (response.isSuccess()) {
                MetaUser user = response.getData();
                if (user != null) {
                    cachedUser = user;
                    return cachedUser;
                }
            }
        }
        // Null covers an empty cache, a failed response and a successful one without data; nothing
        // is stored then, so the next call reads the local cache again.
        return null;
    }

    /**
     * 注册用户
     */
    public void registerUser(final Context context, final String partnerUid, final RegisterUserListener listener) {
        AppLogger.info("AppMetaUserManager", "registerUser, partnerUserId: " + partnerUid);
        UserRegister.registerUser(context, partnerUid, new UserRegister.RegisterCallback() {
            @Override
            public void onFinish(UserResponse response) {
                AppLogger.info("AppMetaUserManager", "registerUser, onFinish: " + response);
                // With a null listener the response is only logged.
                if (listener != null) {
                    if (response.isSuccess()) {
                        listener.onSuccess(response.getData());
                    } else {
                        listener.onFail(response.getCode(), response.getMessage());
                    }
                }
            }
        });

    }

    public interface RegisterUserListener {
        void onSuccess(MetaUser metaUser);

        void onFail(int errCode, String message);
    }
}
