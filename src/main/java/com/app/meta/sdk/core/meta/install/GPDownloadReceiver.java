/*
 * Listens for package-install broadcasts and, off the main thread, reports the new package name to
 * one static callback and then re-checks every pending install offer through InstallOfferHelper.
 * Nothing arrives until registerAppReceiver is called on a live context. setInstallListener can be
 * called before or after registration, because the callback is read on each broadcast.
 */
package com.app.meta.sdk.core.meta.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.executor.ThreadPoolFactory;

public class GPDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "GPDownloadReceiver";
    /**
     * Static, so one callback serves every receiver instance; while it is null, the install is
     * only logged and checked.
     */
    private static InstallCallback listener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        ThreadPoolFactory.getExecutor().execute(new Runnable() {
            public void run() {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // The data string has the form "package:com.example.app", so split gives
                    // ["package", "com.example.app"] and index 1 is the package name.
                    String[] split = intent.getDataString().split(":");
                    if (split.length > 1) {
                        AppLogger.info(TAG, "App installed : " + split[1]);
                        if (GPDownloadReceiver.listener != null) {
                            GPDownloadReceiver.listener.onAppInstalled(split[1]);
                        }
                        try {
                            String installer = context.getPackageManager().getInstallerPackageName(split[1]);
                            AppLogger.info(TAG, "Installer Name : " + installer);
                            // Checks all stored offers, not only the one for this package.
                            InstallOfferHelper.checkInstallOffers(context);
                        } catch (Exception | Error e) {
                            AppLogger.info(TAG, "On Receive App Installed Exception");
                        }
                    }
                }
            }
        });
    }

    public static void setInstallListener(InstallCallback installListener) {
        GPDownloadReceiver.listener = installListener;
    }

    public static void registerAppReceiver(Context context) {
        AppLogger.info(TAG, "registerAppReceiver");
        GPDownloadReceiver gpDownloadReceiver = new GPDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED broadcasts carry a package: data URI, so without this scheme the filter
        // would match none of them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(gpDownloadReceiver, intentFilter);
    }

    public interface InstallCallback {
        void onAppInstalled(String packageName);
    }
}
