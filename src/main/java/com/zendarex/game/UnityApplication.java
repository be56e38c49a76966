/*
 * Registers the ad impression tracker and starts the offer-wall SDK in onCreate, which runs once per
 * process before any activity starts.
 */
package com.zendarex.game;

import android.app.Activity;
import android.app.Application;

import com.app.meta.sdk.api.MetaSDK;

public class UnityApplication extends Application {

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    public static Activity mUnityActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        TorneRelHelper.send_w_ad_imp(this);

        MetaSDK.InitConfig config = new MetaSDK.InitConfig();
        config.setAppId(ConstVal.APPMETA_ID);
        MetaSDK.getInstance().init(this, config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
