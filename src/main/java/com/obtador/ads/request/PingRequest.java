/*
 * Sends one POST request described by a RequestParams and hands the open connection back to that
 * same object. sendPing reads the URL, body, timeout and headers from params, and picks the body
 * encoding from the x-ssp-ce header. It reports a 2xx status as success and anything else as
 * failure. Any exception or Error is reported as failure with a null connection.
 */
package com.obtador.ads.request;

import android.text.TextUtils;

import com.obtador.ads.codec.GzipUtils;
import com.obtador.ads.util.AesUtils;
import com.obtador.ads.util.CryptoKeys;
import com.obtador.ads.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class PingRequest {

    private final String tag = "JsonRequest2";

    private final int timeoutMillis = 60000;
    /**
     * params must be set before sendPing. It supplies the URL, body and headers, and it also
     * receives the outcome.
     */
    RequestParams params = null;

    public PingRequest() {
    }

    /**
     * Success and failure both end in onResponse. The receiver tells them apart by the
     * connection's status code, and a null connection means the request threw.
     */
    final void notifySuccess(HttpURLConnection response) {
        params.onResponse(response);
    }

    final void notifyFailure(HttpURLConnection response) {
        params.onResponse(response);
    }

    static void sendPing(PingRequest request) {
        HttpURLConnection connection = null;
        try {
            String url = request.params.getUrl();
            String body = request.params.getBody();
            URL target = new URL(url);
            connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(request.timeoutMillis);
            // The params timeout, in seconds, bounds the wait for the response.
            connection.setReadTimeout(request.params.getTimeout() * 1000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            Map<String, String> headers = request.params.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }
            OutputStream outputStream = connection.getOutputStream();
            // the "x-ssp-ce" header selects how the body is encoded
            String contentEncoding = connection.getRequestProperty("x-ssp-ce");
            // The header value is compared without regard to case. gzip sends compressed bytes.
            // aesgzip compresses first, then encrypts with the CryptoKeys key and iv. Any other
            // non-empty value writes no body. With no header, the body is sent as body.getBytes()
            // in the platform default charset.
            if (!TextUtils.isEmpty(contentEncoding)) {
                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    outputStream.write(GzipUtils.compress(body));
                } else if ("aesgzip".equalsIgnoreCase(contentEncoding)) {
                    outputStream.write(AesUtils.encrypt(GzipUtils.compress(body), CryptoKeys.getKey(), CryptoKeys.getIv()));
                }
            } else {
                outputStream.write(body.getBytes());
            }
            outputStream.flush();
            int responseCode = connection.getResponseCode();
            // Only 200 to 299 counts as success; for example 204 succeeds, while 304 or 500 goes
            // to notifyFailure with the connection.
            if (responseCode >= 200 && responseCode < 300) {
                Logger.log(request.tag, " Ping succeeded.");
                request.notifySuccess(connection);
                return;
            }
            Logger.log(request.tag, " Ping failed, status code: " + responseCode);
            request.notifyFailure(connection);
        } catch (Exception | Error e) {
            e.printStackTrace();
            // The receiver gets null and cannot release the connection, so it is released here.
            if (connection != null) {
                connection.disconnect();
            }
            request.notifyFailure(null);
        }
    }

    public interface RequestParams {

        String getBody();
        int getTimeout();
        String getUrl();
        Map<String, String> getHeaders();

        void onResponse(HttpURLConnection response);
        final class Mode {
            public static final int MODE_ONE = 1;
            public static final int MODE_TWO = 2;
            private static final int[] MODES = {MODE_ONE, MODE_TWO};
            protected Mode() {
            }
        }
    }
}
