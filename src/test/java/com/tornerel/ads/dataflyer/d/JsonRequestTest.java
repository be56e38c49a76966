/*
 * Tests that JsonRequest posts a body to a loopback HTTP server and that getResponseStream hands
 * back readable text. The /flyer handler gunzips the body when Content-Encoding is gzip,
 * upper-cases it, and replies in the same encoding. The expected upper-cased result therefore
 * shows both directions were handled. startServer gives each test a fresh server, and stopServer
 * shuts it down. post supplies RequestParams through an anonymous class and keeps the connection
 * passed to onResponse, then reads the reply from it.
 */
package com.tornerel.ads.dataflyer.d;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The data-flyer JSON POST: optional gzip body out, gzip-encoded response unwrapped. */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

    private HttpServer server;

    /** Echoes the request body upper-cased, in the request's own encoding. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which post reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/flyer", exchange -> {
            // getFirst gives null when the header is absent, and calling equals on the literal
            // turns that into false rather than an exception.
            boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            InputStream in = exchange.getRequestBody();
            String text = new String((gzip ? new GZIPInputStream(in) : in).readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = text.toUpperCase().getBytes(StandardCharsets.UTF_8);
            if (gzip) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The try block closes the gzip stream before bos is read, which writes the gzip
                // trailer; reading bos inside the block would give a truncated stream.
                try (GZIPOutputStream out = new GZIPOutputStream(bos)) {
                    out.write(reply);
                }
                reply = bos.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // The length is the exact byte count written next, compressed or not, so the reply
            // goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** What a caller does: supply the params, send, and read the body through getResponseStream. */
    private String post(String body, Map<String, String> headers) throws Exception {
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/flyer";
        // A one-element array lets the anonymous class store the connection, since it can only
        // capture effectively final locals.
        HttpURLConnection[] result = {null};
        JsonRequest request = new JsonRequest();
        request.params = new JsonRequest.RequestParams() {
            public Map<String, String> getHeaders() { return headers; }
            public void onResponse(HttpURLConnection huc) { result[0] = huc; }
            public int b() { return 0; }
            public String getUrl() { return url; }
            public byte[] getBody() { return body.getBytes(StandardCharsets.UTF_8); }
            public int getTimeout() { return 15; }
        };
        // result[0] is read right after send returns, so the test depends on onResponse having
        // been called before then; otherwise the next line throws NullPointerException.
        JsonRequest.send(request);
        assertEquals(200, result[0].getResponseCode());
        return new String(JsonRequest.getResponseStream(result[0]).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void gzipBodyIsSentAndGzipResponseIsUnwrapped() throws Exception {
        // {"id":1} goes out gzipped, and the server replies with gzipped {"ID":1}; getting the
        // plain upper-cased text means the body was compressed and the reply inflated.
        assertEquals("{\"ID\":1}", post("{\"id\":1}", Collections.singletonMap("Content-Encoding", "gzip")));
    }

    @Test
    public void plainBodyAndPlainResponsePassThrough() throws Exception {
        // With null headers, getHeaders returns null, and the server sees no Content-Encoding and
        // answers in plain text.
        assertEquals("{\"ID\":2}", post("{\"id\":2}", null));
    }
}
