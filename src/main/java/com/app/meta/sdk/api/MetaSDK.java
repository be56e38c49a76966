/*
 * Process-wide entry point that starts the SDK on the first successful init. It keeps the
 * application context and InitConfig, then starts subsystems in a fixed order: service config from
 * an asset, advertising id prefetch, user agent, API client, server clock, download receiver, an
 * offer-action listener, and last the fraud SDK. The listener reports finished duration offers,
 * and tracked installs, to ServerClock. init is synchronized and takes effect once. A null context
 * or config, or a call from a process other than the main one, returns without setting the
 * initialized flag, so a later call can still succeed.
 */
package com.app.meta.sdk.api;

import android.content.Context;

import com.app.meta.sdk.core.meta.install.GPDownloadReceiver;
import com.app.meta.sdk.core.meta.install.InstallOffer;
import com.app.meta.sdk.interceptor.ApiClient;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.app.meta.sdk.config.RemoteConfig;
import com.app.meta.sdk.offer.duration.DurationOffer;
import com.app.meta.sdk.offerwall.event.OfferActionDispatcher;
import com.app.meta.sdk.offerwall.event.OfferWallTracker;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.internal.util.ProcessChecker;
import com.app.meta.sdk.advertising.AdvertisingIdCache;
import com.app.meta.sdk.device.check.UserAgentUtil;
import com.app.meta.sdk.ui.OfferWallActivity;
import com.meta.fraud.sdk.MetaFraud;

public class MetaSDK {
    /**
     * Created eagerly with the class; all SDK state below lives on this one instance.
     */
    private static final MetaSDK INSTANCE = new MetaSDK();

    public static MetaSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Set only at the end of init, so an exception thrown by a subsystem midway leaves it false.
     */
    private boolean initialized;
    /**
     * Holds the application context, so an Activity passed to init is not kept alive.
     */
    private Context appContext;
    private InitConfig initConfig;

    private MetaSDK() {
    }

    public Context getContext() {
        // Null until init has succeeded in this process.
        return appContext;
    }

    public InitConfig getInitConfig() {
        // Before init this returns a new default config on each call: empty app id, server mode 0,
        // both flags false. Changes made to it are therefore lost.
        return initConfig != null ? initConfig : new InitConfig();
    }

    public synchronized void init(Context context, InitConfig config) {
        if (initialized) {
            AppLogger.error("MetaSDK", "init: hasInit before");
            return;
        }

        if (context == null) {
            AppLogger.error("MetaSDK", "init: context is null");
            return;
        }

        // A missing config is logged only at debug level, yet it still stops init.
        if (config == null) {
            AppLogger.debug("MetaSDK", "init; initConfig is null");
            return;
        }

        // Other processes of the app never run init, so getContext stays null in them.
        if (!ProcessChecker.isMainProcess(context)) {
            AppLogger.error("MetaSDK", "init: not MainProcess");
            return;
        }

        appContext = context.getApplicationContext();
        initConfig = config;

        // A missing or malformed metasdk_service.txt only logs; init carries on with empty service
        // settings.
        RemoteConfig.load(appContext, "metasdk_service.txt");

        AdvertisingIdCache.prefetchAsync(appContext);
        UserAgentUtil.init(appContext);

        ApiClient.getInstance().init(appContext, initConfig);

        ServerClock.getInstance().init(appContext);
        GPDownloadReceiver.registerAppReceiver(appContext);
        // Added only on this path, which runs once per process, so the listener is registered a
        // single time.
        OfferActionDispatcher.getInstance().addListener(new OfferActionDispatcher.OfferActionListener() {
            @Override
            public void onFinishDuration(DurationOffer durationOffer) {
                // Duration offers pass false and no extra data, while the install path passes true
                // and the offer's installExtra.
                ServerClock.getInstance().reportOfferFinish(appContext, durationOffer.getAdvertiserId(), durationOffer.getOfferId(), false, null);
            }

            @Override
            public void onInstalled(InstallOffer installOffer, String packageName, boolean successFromTrack) {
                // Only installs confirmed by tracking are reported and sent to the tracker; other
                // install events are ignored here.
                if (successFromTrack) {
                    ServerClock.getInstance().reportOfferFinish(appContext, installOffer.advertiserId, installOffer.offerId, true, installOffer.rtId);
                    OfferWallTracker.trackAdvertiserInstall(appContext, installOffer.packageName, installOffer.eventTrackUrls);
                }
            }
        });

        // The fraud SDK gets the configured app id, which stays an empty string if setAppId was
        // never called.
        MetaFraud.getInstance().initSDK(appContext, initConfig.getAppId());

        initialized = true;
        AppLogger.debug("MetaSDK", "init Success: " + initConfig);
    }

    public void startOfferWall(final Context activity) {
        // No init check is done here; the given context is handed to OfferWallActivity.start
        // unchanged.
        OfferWallActivity.start(activity);
    }

    /**
     * Plain settings holder read by init; fields start as empty ids, server mode 0, and test and
     * debug mode off.
     */
    public static class InitConfig {
        private String appId = "";
        private String offerWallId = "";

        /**
         * Expected to hold one of the ServerMode values; the default 0 is PRODUCTION.
         */
        private int serverMode;
        private boolean testMode;
        private boolean debugMode;

        public String getAppId() {
            return appId;
        }

        public String getOfferWallId() {
            return offerWallId;
        }

        public int getServerMode() {
            return serverMode;
        }

        public boolean isDebugMode() {
            return debugMode;
        }

        @SuppressWarnings("unused")
        public boolean isTestMode() {
            return testMode;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }

        public void setOfferWallId(String offerWallId) {
            this.offerWallId = offerWallId;
        }

        public void setServerMode(int serverMode) {
            this.serverMode = serverMode;
        }

        public void setTestMode(boolean testMode) {
            this.testMode = testMode;
        }

        @Override
        public String toString() {
            // serverMode is not printed, so the "init Success" log does not show which environment
            // was chosen.
            return "InitConfig{" +
                    "mAppId='" + appId + '\'' +
                    ", mOfferWallId='" + offerWallId + '\'' +
                    ", mTestMode=" + testMode +
                    ", mDebugMode=" + debugMode +
                    '}';
        }
    }

    /**
     * Values for InitConfig.setServerMode; nothing in this class checks that a given int is one of
     * them.
     */
    public interface ServerMode {
        /**
         * 正式环境
         */
        @SuppressWarnings("unused")
        int PRODUCTION = 0;

        /**
         * 测试环境
         */
        @SuppressWarnings("unused")
        int TEST = 1;

        /**
         * 准生产环境
         */
        @SuppressWarnings("unused")
        int STAGE = 2;
    }
}
