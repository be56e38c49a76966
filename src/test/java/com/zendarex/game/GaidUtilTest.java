/*
 * Checks that GaidUtil gets the advertising id from Play services' identifier service over Binder
 * and caches it. IdService answers transaction 1 with a fixed id and any other code with 0. Before
 * the Play Store package and the service exist, a lookup gives GaidUtil.DEFAULT_VALUE. After init,
 * the id arrives and is read back from the cache.
 */
package com.zendarex.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.text.TextUtils;

import com.app.meta.sdk.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaidUtilTest {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final String ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    /** Play services' identifier service: 1 answers the id, 2 the limit-tracking flag. */
    private static class IdService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // This rejects a parcel whose interface token is not DESCRIPTOR, so the test also
            // checks that GaidUtil writes the right token.
            data.enforceInterface(DESCRIPTOR);
            // The status must come before the payload, since the caller reads the exception status
            // first.
            reply.writeNoException();
            if (code == 1) {
                reply.writeString(ID);
            } else {
                // Writing 0 reports that tracking is not limited.
                reply.writeInt(0);
            }
            return true;
        }
    }

    @Test
    public void advertisingIdComesFromPlayServicesAndIsCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] noPlay = new String[1];
        // The lookup runs on its own thread, and join waits for its result.
        Thread lookup = new Thread(() -> noPlay[0] = GaidUtil.getAdvertisingId(app));
        lookup.start();
        lookup.join();
        assertEquals(GaidUtil.DEFAULT_VALUE, noPlay[0]);

        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Installing com.android.vending and binding the service component to IdService lets the
        // lookup succeed.
        shadowOf(app.getPackageManager()).installPackage(play);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new IdService());
        GaidUtil.init(app);
        // With a null context, getAdvertisingId returns the cached value, so this waits until
        // init's lookup has stored the id.
        TestServer.await(() -> !TextUtils.isEmpty(GaidUtil.getAdvertisingId(null)));
        assertEquals(ID, GaidUtil.getAdvertisingId(null));

        // A lookup on the main thread would fail, so the id here comes from the cache.
        assertEquals(ID, GaidUtil.getAdvertisingId(app));
    }
}
