/*
 * Watches the system PackageInstaller for one package's install session and reports on it.
 * startChecking polls every second after a two-second delay until a session for the advertiser's
 * package appears, then stops and opens InstallingProgressActivity; with no session after ten
 * minutes it stops polling. That activity calls checkInstallStatus repeatedly, which reports
 * completion, session progress or failure to the single listener it set. One process-wide
 * instance holds the advertiser, timer and listener, so a later startChecking or setListener
 * replaces earlier values.
 */
package com.app.meta.sdk.core.meta.installprogress;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.api.offerwall.MetaAdvertiser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InstallChecker {
    /**
     * How long startChecking waits for an install session before its task stops polling.
     */
    private static final long CHECK_LIMIT_MS = 10 * 60 * 1000;
    /**
     * Kept so launchInstallingPage can pass it to the activity as the "advertiser" extra.
     */
    private MetaAdvertiser advertiser;
    private Timer checkTimer;
    private InstallProgressListener listener;

    private InstallChecker() {

    }

    public void clearListener() {
        listener = null;
    }

    private static InstallChecker instance;

    /**
     * Created on first call; every caller shares this one instance and its state.
     */
    public static InstallChecker getInstance() {
        if (instance == null) {
            synchronized (InstallChecker.class) {
                if (instance == null) {
                    instance = new InstallChecker();
                }
            }
        }
        return instance;
    }

    public synchronized void startChecking(Context context, MetaAdvertiser advertiser) {
        if (advertiser == null || TextUtils.isEmpty(advertiser.getPackageName())) {
            AppLogger.log("InstallProgressChecker", "advertiser is null or pkgName is empty");
            return;
        }
        AppLogger.log("InstallProgressChecker", "startCheckInstallApp: " + advertiser.getPackageName());
        this.advertiser = advertiser;
        // An existing timer is reused, so a second call adds another task alongside the first.
        if (checkTimer == null) {
            checkTimer = new Timer();
        }

        final long deadline = SystemClock.elapsedRealtime() + CHECK_LIMIT_MS;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Reads the field on each tick, so a later startChecking changes the package
                // watched by earlier tasks too.
                if (isInstalling(context, InstallChecker.this.advertiser.getPackageName())) {
                    AppLogger.log("InstallProgressChecker", "This package is installing!");
                    // Stopping first makes the page open once rather than on every later tick.
                    stopTimer();
                    launchInstallingPage(context);
                } else if (SystemClock.elapsedRealtime() > deadline) {
                    // No install began in time: this task ends and lets go of the context.
                    cancel();
                }
            }
        };

        checkTimer.schedule(timerTask, 2000, 1000);
    }

    public void checkInstallStatus(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();

            PackageInfo pkgInfo = null;
            try {
                // A package that is not installed makes this throw; the catch leaves pkgInfo null
                // and the method falls through to the session search.
                pkgInfo = pm.getPackageInfo(packageName, 0);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            if (pkgInfo != null) {
                int appEnabledSetting = pm.getApplicationEnabledSetting(packageName);
                // A package that is installed but disabled is not counted as complete and goes on
                // to the session search.
                if (appEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    // already installed
                    if (listener != null) {
                        listener.onComplete();
                    }
                    return;
                }
            }

            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            List<PackageInstaller.SessionInfo> allSessions = installer.getAllSessions();
            for (PackageInstaller.SessionInfo session : allSessions) {
                if (session.getAppPackageName() == null) {
                    continue;
                }
                if (session.getAppPackageName().equals(packageName)) {
                    // found the session
                    if (listener != null) {
                        // getProgress is 0.0 to 1.0; for example 0.42 becomes 42.
                        listener.onProgress((int) (session.getProgress() * 100));
                    }
                    return;
                }
            }

            // Reached when the package is neither installed nor has a session, reported as code 2.
            if (listener != null) {
                // install session is canceled
                listener.onFailed(2, "User cancel the install");
            }
        } catch (Error | Exception error) {
            error.printStackTrace();
            if (listener != null) {
                // Code 1 is the one the activity treats as fatal and finishes on.
                listener.onFailed(1, "Unknown reason");
            }
        }

    }

    private synchronized void stopTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }

    }

    private void launchInstallingPage(Context context) {
        try {
            Intent intent = new Intent(context, InstallingProgressActivity.class);
            intent.putExtra("advertiser", advertiser);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The current time cast to int gives each launch a distinct request code; if send
            // fails the intent is started directly, and NEW_TASK lets a non-activity context start
            // it. FLAG_IMMUTABLE is the mutability flag that Android 12 requires.
            PendingIntent pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                pi.send();
            } catch (Exception e) {
                try {
                    context.startActivity(intent);
                } catch (Exception error) {
                    Log.e("InstallProgressChecker", "error : " + error);
                }
            }
        } catch (Exception | Error error) {
            error.printStackTrace();
        }
    }

    /**
     * True when any session names the package, whatever its progress; false when none does or the
     * lookup throws.
     */
    public boolean isInstalling(Context context, String packageName) {
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            List<PackageInstaller.SessionInfo> allSessions = installer.getAllSessions();
            for (PackageInstaller.SessionInfo session : allSessions) {
                if (session.getAppPackageName() == null) {
                    continue;
                }
                if (session.getAppPackageName().equals(packageName)) {
                    return true;
                }
            }
        } catch (Error | Exception error) {
            error.printStackTrace();
        }
        return false;
    }

    public void setListener(InstallProgressListener listener) {
        this.listener = listener;
    }
}
