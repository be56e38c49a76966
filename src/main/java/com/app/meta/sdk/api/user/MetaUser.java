/*
 * The registered SDK user as the server returns it from set_user_id; Gson fills it, and
 * TrackStateStore keeps it inside the cached UserResponse.
 */
package com.app.meta.sdk.api.user;

import com.google.gson.annotations.SerializedName;

public class MetaUser {

    @SerializedName("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "MetaUser{mUserId='" + userId + "'}";
    }
}
