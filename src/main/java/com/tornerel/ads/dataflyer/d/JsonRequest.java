/*
 * Sends a byte body as an HTTP POST to a URL supplied by a RequestParams implementation,
 * optionally gzip-compressing it, and hands the resulting connection back to that same
 * RequestParams. send pulls the URL, body, timeout and headers from field params, writes the body,
 * then calls notifySuccess on a 2xx status and notifyFailure otherwise. Both forward to
 * params.onResponse, so the callback must inspect the connection itself, and it receives null
 * when any step throws. Field params must be set before send runs.
 * The static stream helper unwraps a gzip-encoded response body for callers.
 */
package com.tornerel.ads.dataflyer.d;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class JsonRequest {
    private final String tag = "JsonRequest";
    public RequestParams params = null;

    /**
     * Returns the response stream, wrapped in GZIPInputStream only when Content-Encoding is
     * exactly "gzip"; any other encoding passes through raw. Any exception or Error while opening
     * the stream is logged and yields null.
     */
    public static InputStream getResponseStream(final HttpURLConnection urlConnection) {
        try {
            InputStream responseStream = urlConnection.getInputStream();
            if (null == responseStream) return null;
            String contentEncoding = urlConnection.getContentEncoding();
            if (null != contentEncoding) {
                if (TextUtils.equals(contentEncoding, "gzip")) {
                    responseStream = new GZIPInputStream(responseStream);
                }
            }
            return responseStream;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gzip-compresses data in memory; null or empty input yields null, as does any failure.
     * Closing the GZIPOutputStream before toByteArray is what writes the gzip trailer, so reading
     * bos earlier would give a truncated stream.
     */
    private static byte[] gzip(final byte[] data) {
        if (null == data || data.length <= 0) return null;
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final GZIPOutputStream out = new GZIPOutputStream(bos);
            out.write(data);
            out.close();
            return bos.toByteArray();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Success path; it and notifyFailure both forward to the same params.onResponse callback, so
     * this class does not pass the status on separately.
     */
    final void notifySuccess(final HttpURLConnection urlConnection) {
        params.onResponse(urlConnection);
    }

    final void notifyFailure(final HttpURLConnection urlConnection) {
        params.onResponse(urlConnection);
    }

    // Sends the request body as a POST and reports the connection back; on any error reports null.
    static void send(JsonRequest request) {
        HttpURLConnection urlConnection = null;
        try {
            String url = request.params.getUrl();
            byte[] body = request.params.getBody();
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            // getTimeout() is taken as seconds; for example 15 gives a 15000 ms connect timeout,
            // and the same read timeout bounds the wait for the response.
            urlConnection.setConnectTimeout(request.params.getTimeout() * 1000);
            urlConnection.setReadTimeout(request.params.getTimeout() * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            Map<String, String> headers = request.params.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    urlConnection.setRequestProperty(key, headers.get(key));
                }
            }
            OutputStream outputStream = urlConnection.getOutputStream();
            // The encoding is read back from the request headers applied just above, so
            // compression depends solely on whether the params' headers contain Content-Encoding
            // set to gzip.
            String contentEncoding = urlConnection.getRequestProperty("Content-Encoding");
            if (!TextUtils.isEmpty(contentEncoding) && "gzip".equals(contentEncoding)) {
                outputStream.write(gzip(body));
            } else {
                outputStream.write(body);
            }
            outputStream.flush();
            // getResponseCode sends the request and waits for the status; 200 to 299 counts as
            // success, so 204 goes to notifySuccess and 304 goes to notifyFailure.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                request.notifySuccess(urlConnection);
                return;
            }
            request.notifyFailure(urlConnection);
        } catch (Exception | Error e) {
            // Any exception or Error while building, writing or reading reports null, so the
            // callback must accept a null connection; the connection is released here.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            request.notifyFailure(null);
        }
    }

    /**
     * Supplies the request parameters and receives the result: getHeaders() gives headers, getUrl()
     * the URL, getBody() the body, getTimeout() the connect and read timeout in seconds, and
     * onResponse(HttpURLConnection) takes the finished or null connection.
     */
    public interface RequestParams {
        Map<String, String> getHeaders();

        void onResponse(HttpURLConnection huc);

        int b();

        String getUrl();

        byte[] getBody();

        int getTimeout();

        final class Mode {
            public static final int MODE_ONE = 1;
            public static final int MODE_TWO = 2;
            private static final int[] MODES = {MODE_ONE, MODE_TWO};

            protected Mode() {
            }
        }
    }
}
