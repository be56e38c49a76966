/*
 * Checks that the application Robolectric creates from the manifest is UnityApplication and that
 * creating it started MetaSDK with that application as context and ConstVal.APPMETA_ID as app id.
 */
package com.zendarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.core.meta.install.GPDownloadReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromManifestStartsTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UnityApplication);
        assertSame(app, MetaSDK.getInstance().getContext());
        assertEquals(ConstVal.APPMETA_ID, MetaSDK.getInstance().getInitConfig().getAppId());
        // A PACKAGE_ADDED intent needs package data to match. The application must have a
        // GPDownloadReceiver registered for it.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED);
        added.setData(android.net.Uri.parse("package:com.example.game"));
        assertTrue(shadowOf(app).getReceiversForIntent(added).stream()
                .anyMatch(r -> r instanceof GPDownloadReceiver));
    }
}
