package com.app.meta.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.interceptor.ApiClient;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import stubs.server.MetaStubServer;

/** Starts the server stand-in and points the started SDK at it (test mode, JVM proxy settings). */
public final class TestServer {

    private TestServer() {
    }

    public static MetaStubServer start() throws java.io.IOException {
        MetaStubServer server = new MetaStubServer().start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        MetaSDK.InitConfig config = MetaSDK.getInstance().getInitConfig();
        config.setServerMode(MetaSDK.ServerMode.TEST);
        ApiClient.getInstance().init(MetaSDK.getInstance().getContext(), config);
        return server;
    }

    /** Runs the main looper until the condition holds; network callbacks arrive on OkHttp's threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
