/*
 * Sends a byte body as an HTTP POST to a URL supplied by an a_3 implementation, optionally
 * gzip-compressing it, and hands the resulting connection back to that same a_3. access$29000
 * pulls the URL, body, timeout and headers from field a, writes the body, then calls b on a 2xx
 * status and c otherwise. Both b and c forward to a.a, so the callback must inspect the connection
 * itself, and it receives null when any step throws. Field a must be set before access$29000 runs.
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

public final class a_2 {
    private final String b = "JsonRequest";
    public a_3 a = null;

    /**
     * Returns the response stream, wrapped in GZIPInputStream only when Content-Encoding is
     * exactly "gzip"; any other encoding passes through raw. Any exception or Error while opening
     * the stream is logged and yields null.
     */
    public static InputStream a(final HttpURLConnection urlConnection) {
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
    private static byte[] a(final byte[] data) {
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
     * Success path; it and c both forward to the same a.a callback, so this class does not pass
     * the status on separately.
     */
    final void b(final HttpURLConnection urlConnection) {
        a.a(urlConnection);
    }

    final void c(final HttpURLConnection urlConnection) {
        a.a(urlConnection);
    }

    // Sends the request body as a POST and reports the connection back; on any error reports null.
    static void access$29000(a_2 request) {
        HttpURLConnection urlConnection = null;
        try {
            String url = request.a.c();
            byte[] body = request.a.d();
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            // e() is taken as seconds; for example 15 gives a 15000 ms connect timeout, and the
            // same read timeout bounds the wait for the response.
            urlConnection.setConnectTimeout(request.a.e() * 1000);
            urlConnection.setReadTimeout(request.a.e() * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            Map<String, String> headers = request.a.a();
            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    urlConnection.setRequestProperty(key, headers.get(key));
                }
            }
            OutputStream outputStream = urlConnection.getOutputStream();
            // The encoding is read back from the request headers applied just above, so
            // compression depends solely on whether a's headers contain Content-Encoding set to
            // gzip.
            String contentEncoding = urlConnection.getRequestProperty("Content-Encoding");
            if (!TextUtils.isEmpty(contentEncoding) && "gzip".equals(contentEncoding)) {
                outputStream.write(a(body));
            } else {
                outputStream.write(body);
            }
            outputStream.flush();
            // getResponseCode sends the request and waits for the status; 200 to 299 counts as
            // success, so 204 goes to b and 304 goes to c.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                request.b(urlConnection);
                return;
            }
            request.c(urlConnection);
        } catch (Exception | Error e) {
            // Any exception or Error while building, writing or reading reports null, so the
            // callback must accept a null connection; the connection is released here.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            request.c(null);
        }
    }

    /**
     * Supplies the request parameters and receives the result: a() gives headers, c() the URL, d()
     * the body, e() the connect and read timeout in seconds, and a(HttpURLConnection) takes the
     * finished or null connection.
     */
    public interface a_3 {
        Map<String, String> a();

        void a(HttpURLConnection huc);

        int b();

        String c();

        byte[] d();

        int e();

        final class a_4 {
            public static final int a = 1;
            public static final int b = 2;
            private static final int[] c = {1, 2};

            protected a_4() {
            }
        }
    }
}
