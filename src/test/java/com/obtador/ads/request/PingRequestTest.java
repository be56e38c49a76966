/*
 * Runs PingRequest.sendPing against a local HTTP server on a free loopback port and checks the
 * request body and the connection handed to onResponse. The x-ssp-ce header picks the body
 * encoding: gzip, AES-CBC over gzip with the CryptoKeys values, or plain bytes when no headers are
 * given. An error status still passes the connection on, while a stalled or stopped server passes
 * null. The server's handler records the method and body in fields that the tests read once the
 * call has returned.
 */
package com.obtador.ads.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obtador.ads.util.CryptoKeys;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PingRequestTest {

    private static final String BODY = "{\"event\":\"ping\",\"id\":7}";

    private HttpServer server;
    /**
     * The status the handler answers with; a test may change it before sending.
     */
    private int status = 200;
    /**
     * The timeout handed to PingRequest; the stalled-server test lowers it to 1.
     */
    private int timeout = 60;
    private String method;
    private byte[] received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ping", exchange -> {
            method = exchange.getRequestMethod();
            received = exchange.getRequestBody().readAllBytes();
            // A length of -1 sends headers with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** What a caller does: set params, send, and read the result handed to onResponse. */
    private HttpURLConnection ping(String url, Map<String, String> headers) {
        // The slot is read right after sendPing returns, so these tests rely on onResponse having
        // run by then.
        HttpURLConnection[] result = {null};
        PingRequest request = new PingRequest();
        request.params = new PingRequest.RequestParams() {
            public String getBody() { return BODY; }
            public int getTimeout() { return timeout; }
            public String getUrl() { return url; }
            public Map<String, String> getHeaders() { return headers; }
            public void onResponse(HttpURLConnection response) { result[0] = response; }
        };
        PingRequest.sendPing(request);
        return result[0];
    }

    private String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/ping";
    }

    /**
     * Decompresses a gzip payload into UTF-8 text.
     */
    private static String gunzip(byte[] data) throws Exception {
        return new String(new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void gzipPingIsPostedAndSuccessReachesOnResponse() throws Exception {
        HttpURLConnection connection = ping(url(), Collections.singletonMap("x-ssp-ce", "gzip"));
        assertEquals(200, connection.getResponseCode());
        assertEquals("POST", method);
        assertEquals(BODY, gunzip(received));
    }

    @Test
    public void aesgzipBodyDecryptsWithCryptoKeysToTheGzippedBody() throws Exception {
        ping(url(), Collections.singletonMap("x-ssp-ce", "AesGzip"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(CryptoKeys.getKey().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(CryptoKeys.getIv().getBytes(StandardCharsets.UTF_8)));
        // Decrypting first and gunzipping second gives back BODY, so the request gzips before it
        // encrypts.
        assertEquals(BODY, gunzip(cipher.doFinal(received)));
    }

    @Test
    public void plainBodyAndErrorStatusStillHandTheConnectionOn() throws Exception {
        status = 500;
        HttpURLConnection connection = ping(url(), null);
        assertEquals(500, connection.getResponseCode());
        // With null headers the body is sent as its raw bytes.
        assertArrayEquals(BODY.getBytes(), received);
    }

    @Test
    public void stalledServerTimesOutAndHandsOnNull() throws Exception {
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // accepts, never answers
            timeout = 1;
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + stalled.getLocalPort() + "/ping";
            // Runs on another thread with a 10-second cap, so a timeout that never fires fails the
            // test instead of hanging it.
            assertNull(CompletableFuture.supplyAsync(() -> ping(url, null)).get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void failedRequestHandsOnNull() {
        // Stopping the server first makes the connection fail.
        server.stop(0);
        assertNull(ping(url(), null));
    }
}
