package com.app.meta.sdk.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.meta.sdk.TestServer;
import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.api.asset.MetaAsset;
import com.app.meta.sdk.api.asset.MetaAssetManager;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering a user and reading the user's balance from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MetaUserManagerTest {

    // The SDK keeps the first test's application for the whole class, so the tests use it too.
    private final Context context = MetaSDK.getInstance().getContext();

    private String asset() {
        AtomicReference<String> result = new AtomicReference<>();
        MetaAssetManager.getInstance().requestAsset(context, new MetaAssetManager.RequestAssetListener() {
            @Override
            public void onSuccess(MetaAsset asset) {
                result.set("ok " + asset.getAmount());
            }

            @Override
            public void onFail(int code, String message) {
                result.set(code + " " + message);
            }
        });
        TestServer.await(() -> result.get() != null);
        return result.get();
    }

    // The SDK keeps the registered partner id for the process, so every test registers the same
    // one with its own fresh server.
    @Test
    public void registerUserMakesServerUserThatGetUserReturns() throws Exception {
        TestServer.start();
        assertEquals("ok u1", TestServer.register("player-7"));
        assertEquals("u1", MetaUserManager.getInstance().getUser(context).getUserId());
    }

    @Test
    public void registerReachesOnFailWhenTheServerCannotBeReached() throws Exception {
        TestServer.start().stop();
        assertTrue(TestServer.register("player-7").startsWith("-1 "));
    }

    @Test
    public void balanceGrowsWhenAnOfferIsFinished() throws Exception {
        TestServer.start();
        TestServer.register("player-7");
        assertEquals("ok 0", asset());
        ServerClock.getInstance().reportOfferFinish(context, 101, 1012, false, null);
        TestServer.await(() -> asset().equals("ok 100"));
    }
}
