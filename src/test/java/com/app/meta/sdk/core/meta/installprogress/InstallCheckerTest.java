/*
 * Runs InstallChecker through a whole install. An install session for the advertiser's package
 * makes the checker start InstallingProgressActivity. The page's bar and label then follow the
 * session's progress, and a package-added broadcast finishes the page and launches the package's
 * launcher activity. The session and advertiser helpers come from InstallingProgressActivityTest
 * in the same package, so both tests build the same advertiser 7 and the same kind of session.
 */
package com.app.meta.sdk.core.meta.installprogress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.meta.sdk.R;
import com.app.meta.sdk.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install progress page from its real start. Alone in its class: the SDK registers its install
 * receiver on the first test's application only.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed PackageInstaller, where the test creates the session and sets its progress as a
     * store would.
     */
    private final PackageInstaller installer = app.getPackageManager().getPackageInstaller();

    @Test
    public void opensForASessionFollowsItAndClosesOnInstall() throws Exception {
        // The session exists before startChecking, so the checker's first look finds an install
        // under way for the package.
        int session = InstallingProgressActivityTest.createSession(installer, "com.example.seven");
        InstallChecker.getInstance().startChecking(app, InstallingProgressActivityTest.advertiser("com.example.seven"));
        Intent[] started = new Intent[1];
        // getNextStartedActivity hands out each started intent only once, so the lambda keeps the
        // first non-null one in the one-element array.
        TestServer.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Builds the page from the exact intent the checker started, so it receives the same
        // extras as in the app.
        InstallingProgressActivity page = Robolectric.buildActivity(InstallingProgressActivity.class, started[0]).setup().get();

        ProgressBar bar = page.findViewById(R.id.meta_sdk_installing_page_progressBar);
        // A session progress of 0.42 should show as 42 on the bar and as "Installing 42%" in the
        // label, which is the fraction times 100.
        shadowOf(installer).setSessionProgress(session, 0.42f);
        TestServer.await(() -> bar.getProgress() == 42);
        assertEquals("Installing 42%", ((TextView) page.findViewById(R.id.meta_sdk_installing_page_textView_currentProgress)).getText().toString());

        // The package arrives with a launcher activity; the install broadcast closes the page and starts it.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.seven";
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.seven";
        launcher.activityInfo.name = "com.example.seven.Main";
        // This resolve info answers the launcher query for the package, giving the page an
        // activity to start once the install is heard.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.seven"), launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.seven")));
        TestServer.await(page::isFinishing);
        // The activity started after the page closes is the launcher class registered above.
        assertEquals("com.example.seven.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
