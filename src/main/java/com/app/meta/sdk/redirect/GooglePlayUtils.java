/*
 * Opens URLs and Play Store listings with ACTION_VIEW intents. openMarketDetail and
 * openGooglePlayUrl first aim the intent at the Play Store app by package. If starting that
 * activity throws, they fall back to openBrowserByUrl, which checks that some app can handle the
 * intent before starting it and otherwise only logs. None of the methods tell the caller whether
 * anything opened; failures are logged or swallowed.
 */
package com.app.meta.sdk.redirect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.app.meta.sdk.internal.util.AppLogger;

/*
    google play 跳转操作类.
 */
public class GooglePlayUtils {

    /**
     * Package name passed to Intent.setPackage so market and Play URLs are handled by the Play
     * Store app only. It is a public mutable static, so changing it affects every later call.
     */
    public static String googlePlayPackage = "com.android.vending";

    public static void openBrowserByUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            AppLogger.info("GooglePlayUtil", "Url is empty.");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Checking resolveActivity first avoids ActivityNotFoundException when no installed
            // app can view the URL; in that case the method just logs and returns.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                AppLogger.info("GooglePlayUtil", "resolve ACTION_VIEW Intent Success");
                context.startActivity(intent);
            } else {
                AppLogger.info("GooglePlayUtil", "resolve ACTION_VIEW Intent Failed");
            }
        } catch (Exception | Error exception) {
            AppLogger.debug("GooglePlayUtil", "openBrowserByUrl Exception");
        }
    }

    public static void openMarketDetail(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            AppLogger.info("GooglePlayUtil", "packageName is empty");
            return;
        }
        String googleUrl = "market://details?id=" + packageName;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(googleUrl));
            intent.setPackage(googlePlayPackage);
            context.startActivity(intent);
        } catch (Exception | Error e) {
            e.printStackTrace();
            // When the Play Store app is absent, startActivity throws and the same listing is
            // opened as an https web URL through the browser path instead.
            googleUrl = "https://play.google.com/store/apps/details?id=" + packageName;
            GooglePlayUtils.openBrowserByUrl(context, googleUrl);
        }
    }

    public static void openGooglePlayUrl(Context context, String googleUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(googleUrl));
            intent.setPackage(googlePlayPackage);
            context.startActivity(intent);
        } catch (Exception | Error e) {
            e.printStackTrace();
            GooglePlayUtils.openBrowserByUrl(context, googleUrl);
        }
    }

}
