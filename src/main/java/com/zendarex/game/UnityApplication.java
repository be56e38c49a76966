/*
 * Registers the ad impression tracker in onCreate, which runs once per process before any activity
 * starts.
 */
package com.zendarex.game;

import android.app.Activity;
import android.app.Application;

public class UnityApplication extends Application {

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    public static Activity mUnityActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        TorneRelHelper.send_w_ad_imp(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
