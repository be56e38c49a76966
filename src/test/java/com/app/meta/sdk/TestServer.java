/*
 * Starts a MetaStubServer, sends the SDK's plain-HTTP traffic to it through the JVM proxy
 * properties, and turns the SDK's listener callbacks into blocking return values. Call start
 * before register or advertiser, because start switches the init config to test server mode and
 * re-initialises ApiClient with it. Each helper stores its callback result in an AtomicReference
 * and then calls await. await idles the Robolectric main looper until that result appears or ten
 * seconds pass.
 */
package com.app.meta.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;
import com.app.meta.sdk.api.user.MetaUser;
import com.app.meta.sdk.api.user.MetaUserManager;
import com.app.meta.sdk.interceptor.ApiClient;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.MetaStubServer;

/** Starts the server stand-in and points the started SDK at it (test mode, JVM proxy settings). */
public final class TestServer {

    private TestServer() {
    }

    public static MetaStubServer start() throws java.io.IOException {
        // Overload that starts a stub built with its default constructor.
        return start(new MetaStubServer());
    }

    public static MetaStubServer start(MetaStubServer stub) throws java.io.IOException {
        MetaStubServer server = stub.start();
        // These properties cover http URLs only. Clients that use the JVM default proxy selector
        // send each such request to the stub on loopback, whatever host the URL names.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        MetaSDK.InitConfig config = MetaSDK.getInstance().getInitConfig();
        config.setServerMode(MetaSDK.ServerMode.TEST);
        // Runs after the mode switch, so the client is set up from the TEST config.
        ApiClient.getInstance().init(MetaSDK.getInstance().getContext(), config);
        return server;
    }

    /** Registers the user as the host app does; gives "ok <user id>" or "<code> <message>". */
    public static String register(String partnerId) {
        AtomicReference<String> result = new AtomicReference<>();
        MetaUserManager.getInstance().registerUser(MetaSDK.getInstance().getContext(), partnerId,
                new MetaUserManager.RegisterUserListener() {
                    @Override
                    public void onSuccess(MetaUser user) {
                        result.set("ok " + user.getUserId());
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // For example, an unreachable server gives "-1 <message>", which callers
                        // match by prefix.
                        result.set(code + " " + message);
                    }
                });
        await(() -> result.get() != null);
        return result.get();
    }

    /** The advertiser as the SDK hands it on: fetched and pre-dealt by MetaOfferWallManager. */
    public static MetaAdvertiser advertiser(Context context, long advertiserId) {
        AtomicReference<MetaAdvertiser> result = new AtomicReference<>();
        MetaOfferWallManager.getInstance().requestAdvertiser(context, advertiserId,
                new MetaOfferWallManager.RequestAdvertiserListener() {
                    @Override
                    public void onSuccess(MetaAdvertiser advertiser) {
                        result.set(advertiser);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // This throws on the thread that delivers the callback and leaves the
                        // result unset. If that thread does not pass the error on, await ends with
                        // "timed out".
                        throw new AssertionError(code + " " + message);
                    }
                });
        await(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper until the condition holds; network callbacks arrive on OkHttp's threads. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time. The condition is checked first, so a result that is
        // already set returns without idling.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks posted to the main looper; the 20 ms sleep leaves background threads time
            // to deliver.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of ending the wait silently.
                throw new AssertionError(e);
            }
        }
    }
}
