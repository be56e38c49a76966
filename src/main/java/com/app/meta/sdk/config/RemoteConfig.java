/*
 * Keeps service settings read from a JSON asset in one static JSONObject and looks strings up in
 * it by key. It also holds the JSON media type used for request bodies and turns an OkHttp
 * RequestBody into text. Until load succeeds, and whenever the asset is missing or malformed,
 * every key reads as an empty string.
 */
package com.app.meta.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.app.meta.sdk.internal.util.AssetReader;
import com.app.meta.sdk.internal.util.StreamUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONObject;

/**
 * 存储一些服务配置，从 assets 文件加载
 */

public class RemoteConfig {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @SuppressWarnings("FieldCanBeLocal")
    private static JSONObject config;

    public static void load(Context context, String assetsFileName) {
        try {
            String json = StreamUtils.readString(AssetReader.open(context, assetsFileName));
            // An empty read leaves any config loaded earlier in place rather than clearing it.
            if (!TextUtils.isEmpty(json)) {
                config = new JSONObject(json);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public static String getString(String key) {
        // optString also gives "" for absent keys, so a missing key cannot be told from an empty
        // value.
        return config != null ? config.optString(key) : "";
    }

    public static String bodyToString(final RequestBody body) {
        if (body != null) {
            final Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // If writeTo threw partway, the bytes already written are still returned.
            return buffer.readUtf8();
        } else {
            return "";
        }
    }
}
