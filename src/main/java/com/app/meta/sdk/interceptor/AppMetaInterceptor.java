/*
 * OkHttp interceptor that adds the app id and encoding headers to every call to the SDK backend.
 * For requests with a body, it merges common device and app fields into the JSON, then gzips and
 * encrypts it. Responses flagged with the same encoding header are decrypted and gunzipped before
 * Retrofit parses them. Both directions fetch their keys from ApiClient on each call, so they use
 * whatever RemoteConfig holds at that moment.
 */
package com.app.meta.sdk.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.app.meta.sdk.config.RemoteConfig;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.core.util.CryptoUtil;
import com.app.meta.sdk.core.util.GzipUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AppMetaInterceptor implements Interceptor {
    private Context context;
    private String appId;

    public AppMetaInterceptor(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // GET requests carry no body, so they only get the headers.
        if (request.method().equalsIgnoreCase("GET")) {
            request = request.newBuilder().header("x-app-id", appId).header("x-ssp-ce", "aesgzip").build();
        } else {
            String body;
            String oldBodyStr = RemoteConfig.bodyToString(request.body());
            try {
                JSONObject jsonObject = new JSONObject(oldBodyStr);
                ApiClient.addCommonParams(context, jsonObject);
                body = jsonObject.toString();
            } catch (Exception | Error error) {
                error.printStackTrace();
                // If the body is not a JSON object, body stays null and the original text is sent
                // unchanged, though still gzipped and encrypted.
                body = null;
            }

            if (!TextUtils.isEmpty(body)) {
                oldBodyStr = body;
            }

            AppLogger.info("AppMetaInterceptor", "request body is: " + oldBodyStr);

            // Order matters: the body is compressed before it is encrypted, and the response path
            // reverses this by decrypting first and then gunzipping.
            byte[] gzipBodyBytes = GzipUtil.gzip(oldBodyStr);

            byte[] encryptBytes = CryptoUtil.encrypt(gzipBodyBytes, ApiClient.getAppMetaId(), ApiClient.getAppMetaValue());

            RequestBody newRequestBody = RequestBody.create(MediaType.get("application/json; charset=UTF-8"), encryptBytes);
            request = request.newBuilder()
                    .header("x-app-id", appId)
                    .header("x-ssp-ce", "aesgzip")
                    .header("Content-Type", "application/json")
                    .method(request.method(), newRequestBody)
                    .build();
        }
        Response response = chain.proceed(request);
        //check response's content-encoding is aesgzip or not
        if ("aesgzip".equalsIgnoreCase(response.header("x-ssp-ce"))) {
            //decrypt response body
            byte[] decryptBytes = CryptoUtil.decrypt(response.body().bytes(), ApiClient.getAppMetaId(), ApiClient.getAppMetaValue());
            //gUnzip response body
            byte[] unGzipBytes = GzipUtil.gunzip(decryptBytes);
            String newBodyStr = new String(unGzipBytes, StandardCharsets.UTF_8);
            AppLogger.info("AppMetaInterceptor", "response body is: " + newBodyStr);
            //create new response body
            ResponseBody newBody = ResponseBody.create(response.body().contentType(), unGzipBytes);
            // bytes() has consumed the original body, so the response is rebuilt around the plain
            // bytes, keeping the original content type.
            response = response.newBuilder().body(newBody).build();
        }
        return response;
    }
}
