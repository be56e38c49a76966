/*
 * Response type for set_user_id, with data read as a MetaUser; create() supplies the empty
 * instance used for failures built locally.
 */
package com.app.meta.sdk.user;

import com.app.meta.sdk.api.user.MetaUser;

import com.app.meta.sdk.response.BaseResponse;

/**
 * user/set_user_id 的 Response。
 */

public class UserResponse extends BaseResponse<MetaUser> {

    public static UserResponse create() {
        return new UserResponse();
    }
}
