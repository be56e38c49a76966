/*
 * Tests the install referrer helper against a fake Google Play referrer service bound through
 * Robolectric. Before each test, a store package that declares the referrer service is installed,
 * and binding to it returns a Binder that answers with whatever referrer the test sets. The
 * callback collects the organic flag and then the referrer string, in call order. These are
 * checked together with the values saved through Utils and the static fields in Cantants. The
 * cases are an organic answer that is stored and reused, a paid answer stored as non-organic, and
 * an unbindable service.
 */
package com.privemex.installreferer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    /**
     * A referrer string the helper treats as organic; the paid one used below has utm_medium=cpc.
     */
    private static final String ORGANIC = "utm_source=google-play&utm_medium=organic";

    private Application app;
    private final List<Object> results = new ArrayList<>();
    /**
     * Appends every callback value, so the order of the calls is checked too.
     */
    private final IInstallRefererResult callback = new IInstallRefererResult() {
        @Override
        public void onReceiveRefererResult(boolean isOrganic) {
            results.add(isOrganic);
        }

        @Override
        public void onReceiveRefererInstall(String referer) {
            results.add(referer);
        }
    };

    /** The Play Store's referrer service, answering the install referrer it is given. */
    private static class ReferrerService extends Binder {
        String referrer;

        /**
         * Answers any call with a Bundle holding install_referrer, written as a present parcelable
         * result.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws if the caller's interface token differs from the referrer service descriptor.
            data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            Bundle details = new Bundle();
            details.putString("install_referrer", referrer);
            // The reply layout is: no exception, then a non-null marker of 1, then the Bundle.
            reply.writeNoException();
            reply.writeInt(1);
            details.writeToParcel(reply, 0);
            return true;
        }
    }

    private final ReferrerService service = new ReferrerService();

    @Before
    public void installPlayStore() {
        app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = name.getPackageName();
        serviceInfo.name = name.getClassName();
        PackageInfo play = new PackageInfo();
        play.packageName = name.getPackageName();
        play.versionCode = 83_000_000;
        play.services = new ServiceInfo[] {serviceInfo};
        shadowOf(app.getPackageManager()).installPackage(play);
        // Binding to this component name hands back the fake Binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service);
    }

    @Test
    public void organicReferrerIsStoredAndLaterCallsUseIt() {
        service.referrer = ORGANIC;
        IntallRefererHelper.initInstallReferer(app, callback);
        // The binding and its answer run on the main looper, so idling lets the result arrive.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true, ORGANIC), results);
        // The answer is saved under is_organic and install_referrer and mirrored into Cantants.
        assertTrue(Utils.getBoolean(app, "is_organic", false));
        assertEquals(ORGANIC, Utils.getString(app, "install_referrer", null));
        assertTrue(Cantants.IS_ORIGIN);

        // The stored answer wins over the service's new one, without waiting for it.
        service.referrer = "utm_source=ads&utm_medium=cpc";
        results.clear();
        IntallRefererHelper.initInstallReferer(app, callback);
        assertEquals(List.of(true, ORGANIC), results);
    }

    @Test
    public void obtainReferrerStoresAPaidInstallAsNonOrganic() {
        service.referrer = "utm_source=ads&utm_medium=cpc";
        IntallRefererHelper.obtainReferrer(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Utils.getBoolean(app, "is_organic", true));
        assertEquals("utm_source=ads&utm_medium=cpc", Cantants.INSTALL_REFERRER);
        assertFalse(Cantants.IS_ORIGIN);
    }

    @Test
    public void unavailableServiceGivesNonOrganicWithoutReferrerAndIsAskedAgain() {
        // Makes binding by the referrer service's action fail.
        shadowOf(app).declareActionUnbindable("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        IntallRefererHelper.initInstallReferer(app, callback);

        // On failure the callback gets false and an empty referrer.
        assertEquals(List.of(false, ""), results);
        // No organic flag is saved, while the referrer is saved as empty.
        assertFalse(Utils.contains(app, "is_organic"));
        assertEquals("", Utils.getString(app, "install_referrer", null));
    }
}
