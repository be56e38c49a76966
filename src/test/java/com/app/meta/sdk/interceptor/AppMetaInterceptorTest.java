/*
 * Sends a POST through an OkHttp client whose only interceptor is AppMetaInterceptor, to the test
 * server's event-report URL, with the JSON array [1,2] as its body. The interceptor still encrypts
 * a body that is not an object. The server's plain-text 400 reply, without the x-ssp-ce header,
 * reaches the caller unchanged.
 */
package com.app.meta.sdk.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.meta.sdk.TestServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppMetaInterceptorTest {

    @Test
    public void bodyThatIsNoJsonObjectGoesEncryptedAsItIsAndAPlainReplyPassesThrough() throws Exception {
        TestServer.start();
        // The interceptor is built with the Robolectric application and the app id "app1".
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AppMetaInterceptor(RuntimeEnvironment.getApplication(), "app1"))
                .build();
        Request request = new Request.Builder()
                .url("http://api.test.sdk-service.example/api/v1/event/report")
                .post(RequestBody.create(MediaType.get("application/json"), "[1,2]"))
                .build();

        // try-with-resources closes the response and its body even when an assertion fails.
        try (Response response = client.newCall(request).execute()) {
            // The stand-in decrypted and unzipped the text, found no object and answered in plain text.
            assertEquals(400, response.code());
            // No x-ssp-ce header comes back, which matches the plain-text reply the interceptor
            // passed through.
            assertNull(response.header("x-ssp-ce"));
            String body = response.body().string();
            // The body is passed as the assertion message, so a failure prints what the server
            // actually said.
            assertTrue(body, body.endsWith("Not a JSON Object: [1,2]"));
        }
    }
}
