/*
 * Attribution fields for requests: a device id made once per install and kept, and the media
 * source taken from the Play install referrer the app keeps ("organic" when there is none).
 */
package com.app.meta.sdk.core.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.privemex.installreferer.Utils;

import java.util.UUID;

public class AttributionInfo {

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("meta_sdk_attribution", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    // The utm_source of the kept referrer, e.g. "utm_source=google-play&utm_medium=organic" gives
    // "google-play"
    public static String getMediaSource(Context context) {
        String referrer = Utils.getString(context, "install_referrer", "");
        String source = TextUtils.isEmpty(referrer) ? null : Uri.parse("?" + referrer).getQueryParameter("utm_source");
        return TextUtils.isEmpty(source) ? "organic" : source;
    }
}
