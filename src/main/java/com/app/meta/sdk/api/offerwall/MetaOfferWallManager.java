/*
 * Entry point the host app uses to load the offer wall, single advertisers and offer records, to
 * start an advertiser's app or store page, and to report impressions. Requests go through
 * ServerClock. Wall and advertiser results are preprocessed with PreDealHelper and delivered on
 * the main thread through a Handler. When OfferFinishReporter signals a finished offer, the
 * manager waits two seconds, refetches that advertiser and passes the result to registered
 * OfferWallStatusChangeListener objects as an install, completion or reward event.
 */
package com.app.meta.sdk.api.offerwall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.core.meta.install.InstallOfferHelper;
import com.app.meta.sdk.core.meta.installprogress.InstallChecker;
import com.app.meta.sdk.offer.PreDealHelper;
import com.app.meta.sdk.offer.duration.DurationOfferHelper;
import com.app.meta.sdk.offerwall.event.OfferFinishReporter;
import com.app.meta.sdk.offerwall.event.OfferWallEventTracker;
import com.app.meta.sdk.offerwall.event.OfferWallTracker;
import com.app.meta.sdk.internal.business.impression.ImpressionListener;
import com.app.meta.sdk.internal.business.impression.ImpressionTracker;
import com.app.meta.sdk.redirect.GooglePlayUtils;
import com.app.meta.sdk.redirect.RedirectHelper;
import com.app.meta.sdk.internal.net.api.offerwall.advertiser.AdvertiserCallback;
import com.app.meta.sdk.internal.net.api.offerwall.advertiser.AdvertiserResponse;
import com.app.meta.sdk.offerrecord.OfferRecordCallback;
import com.app.meta.sdk.offerrecord.OfferRecordResponse;
import com.app.meta.sdk.internal.net.api.offerwall.wall.OfferWallCallback;
import com.app.meta.sdk.internal.net.api.offerwall.wall.OfferWallResponse;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.internal.util.PackageUtil;
import com.app.meta.sdk.executor.ThreadPoolFactory;
import com.meta.fraud.sdk.MetaFraud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MetaOfferWallManager {

    /**
     * Created eagerly at class load, so the handler and the OfferFinishReporter subscription exist
     * before the first getInstance call returns.
     */
    private static final MetaOfferWallManager instance = new MetaOfferWallManager();

    /**
     * Each key is the request tracking id followed by the advertiser id as text; for example,
     * "abc" and 42 give "abc42". Entries are only ever added, so each advertiser from a given
     * response is reported once for the life of the process.
     */
    private final List<String> reportedAdvertiserKeys;
    /**
     * Guarded by this object's monitor: register, unregister and the three notify methods are all
     * synchronized.
     */
    private final List<OfferWallStatusChangeListener> listeners;
    /**
     * Bound to the main looper, so every Runnable posted here, including listener callbacks, runs
     * on the UI thread.
     */
    private Handler handler;

    /**
     * Callbacks arrive on the main thread. checkOfferFinish runs from the main-looper handler, and
     * requestAdvertiser posts its result there too.
     */
    public interface OfferWallStatusChangeListener {

        void onAdvertiserInstalled(MetaAdvertiser advertiser);

        void onOfferComplete(MetaAdvertiser advertiser, MetaOffer offer);

        void onOfferReward(MetaAdvertiser advertiser, MetaOffer offer);
    }

    public interface RequestOfferWallListener {

        void onSuccess(MetaOfferWall response);

        void onFail(int code, String msg);
    }

    public interface RequestAdvertiserListener {

        void onSuccess(MetaAdvertiser response);

        void onFail(int code, String msg);
    }

    public interface StartAdvertiserListener {

        void onSuccess();

        void onFail(int code, String msg);
    }

    public interface RequestOfferRecordListener {

        void onSuccess(MetaOfferRecord response);

        void onFail(int code, String msg);
    }

    private MetaOfferWallManager() {
        reportedAdvertiserKeys = new ArrayList<>();
        listeners = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());

        //任务完成监听
        OfferFinishReporter.instance.addListener(new OfferFinishReporter.FinishReportListener() {
            @Override
            public void onFinishReport(final long advertiserId, final long offerId, boolean isInstall) {
                // The subscription lasts as long as the singleton. The delayed refetch runs on the
                // main handler and takes the offer's status from the refreshed advertiser, not
                // from these arguments, so listeners see the server's current view of the offer.
                AppLogger.log("MetaOfferWallManager", "onFinishReport"
                        + ", advertiserId: " + advertiserId
                        + ", offerId: " + offerId
                        + ", isInstall: " + isInstall);

                //延时2秒再从服务端请求最新的广告主状态，用来刷新任务的状态
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkOfferFinish(advertiserId, offerId);
                    }
                }, 2000);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public static MetaOfferWallManager getInstance() {
        return instance;
    }

    public synchronized void registerOfferWallStatusChangeListener(OfferWallStatusChangeListener listener) {
        // Null and duplicate registrations are ignored, so a listener receives each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Sends an advertiser impression at most once per request tracking id and advertiser id. A
     * null context or advertiser is ignored.
     */
    public void reportAdvertiserShow(Context context, MetaAdvertiser advertiser) {
        if (context == null || advertiser == null) {
            return;
        }

        AppLogger.log("MetaOfferWallManager", "reportAdvertiserShow"
                + ", advertiserName: " + advertiser.getName()
                + ", advertiserId: " + advertiser.getId());

        if (isAdvertiserReported(advertiser)) {
            return;
        }

        // The key is recorded before reporting, so a second call for the same advertiser from the
        // same response returns early above, even if this report fails.
        reportedAdvertiserKeys.add(advertiser.getRequestTrackingId() + advertiser.getId());

        OfferWallEventTracker.getInstance().reportAdvertiserImpOnce(context,
                advertiser.getId(), advertiser.getRequestTrackingId());

        OfferWallTracker.trackAdvertiserImp(context, advertiser);
    }

    public void requestAdvertiser(Context context, long advertiserId, RequestAdvertiserListener listener) {
        requestAdvertiser(context, advertiserId, null, listener);
    }

    /**
     * A null requestTrackingId is passed straight to ServerClock; the three-argument overload
     * always sends null.
     */
    public void requestAdvertiser(Context context, long advertiserId, String requestTrackingId, RequestAdvertiserListener listener) {
        AppLogger.log("MetaOfferWallManager", "requestAdvertiser"
                + ", advertiserId: " + advertiserId
                + ", requestTrackingId: " + requestTrackingId);

        ServerClock.getInstance().requestAdvertiser(context, advertiserId, requestTrackingId, new AdvertiserCallback() {
            @Override
            public void onFinish(final AdvertiserResponse response) {
                AppLogger.log("MetaOfferWallManager", "requestAdvertiser"
                        + ", onFinish: " + response);

                // The listener is checked and called only inside the posted Runnable, so
                // PreDealHelper and onSuccess both run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (response.isSuccess()) {
                                MetaAdvertiser advertiser = response.getData();

                                PreDealHelper.preDeal(context, advertiser);

                                listener.onSuccess(advertiser);
                            } else {
                                int errorCode = response.getSubCode();
                                // A nonzero server error code is prefixed to the message; for
                                // example, code 1003 and "expired" give "1003, expired". A zero
                                // code leaves the message alone. The first argument is always
                                // response.getCode().
                                listener.onFail(response.getCode(), errorCode != 0 ? errorCode + ", " + response.getMessage()
                                        : response.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    public void requestOfferRecord(Context context, int pageIndex, int pageSize, RequestOfferRecordListener listener) {
        AppLogger.log("MetaOfferWallManager", "requestOfferRecord"
                + ", offset: " + pageIndex
                + ", count: " + pageSize);

        // Unlike the other requests, the result is not posted to the handler. The listener runs on
        // whatever thread ServerClock calls the callback on.
        ServerClock.getInstance().requestOfferRecord(context, "", pageIndex, pageSize, new OfferRecordCallback() {
            @Override
            public void onFinish(OfferRecordResponse response) {
                AppLogger.log("MetaOfferWallManager", "requestOfferRecord"
                        + ", onFinish: " + response);

                if (listener != null) {
                    if (response.isSuccess()) {
                        listener.onSuccess(response.getData());
                    } else {
                        listener.onFail(response.getCode(), response.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The status string is sent to the server as the status filter and is also checked locally
     * to decide whether to sort. If listener is null, the response is dropped without pruning,
     * preprocessing or the fraud report.
     */
    public void requestOfferWall(Context context, String status, int pageIndex, int pageSize, RequestOfferWallListener listener) {
        AppLogger.log("MetaOfferWallManager", "requestOfferWall"
                + ", advertiserStatus: " + status
                + ", offset: " + pageIndex
                + ", count: " + pageSize);

        ServerClock.getInstance().requestOfferWall(context, status, pageIndex, pageSize, new OfferWallCallback() {
            @Override
            public void onFinish(OfferWallResponse response) {
                AppLogger.log("MetaOfferWallManager", "requestOfferWall"
                        + ", onFinish: " + response);

                if (listener != null) {
                    if (response.isSuccess()) {
                        MetaOfferWall wall = response.getData();
                        // Pruning runs on the callback thread before preprocessing and sorting, so
                        // not-yet-started advertisers whose app is already installed never reach
                        // the listener.
                        wall.removeInstalledAdvertiser(context);

                        // This is the wall's own list, already stamped with the request tracking
                        // id, so sorting it here reorders what the listener later reads from the
                        // wall.
                        ArrayList<MetaAdvertiser> advertisers = wall.getAdvertiserList();
                        if (advertisers != null && !advertisers.isEmpty()) {
                            for (MetaAdvertiser advertiser : advertisers) {
                                PreDealHelper.preDeal(context, advertiser);
                            }

                            //未开始状态的不做排序，按服务器给的顺序即可
                            if (!status.contains(MetaOffer.Status.Init)) {
                                Collections.sort(advertisers, new Comparator<MetaAdvertiser>() {
                                    @Override
                                    public int compare(MetaAdvertiser o1, MetaAdvertiser o2) {
                                        // Different statuses sort by statusRank in ascending
                                        // order, putting init before ongoing before finished.
                                        // Finished advertisers with the same status sort by
                                        // install completion time. For other shared statuses, an
                                        // advertiser with an active offer goes ahead of one
                                        // without, and install completion time decides when both
                                        // or neither have one.
                                        if (o1.getStatus().equals(o2.getStatus())) {
                                            if (o1.isFinishedStatus()) {
                                                return compareInstallTime(o1, o2);
                                            } else {
                                                MetaOffer o1Offer = o1.getActiveOffer();
                                                MetaOffer o2Offer = o2.getActiveOffer();
                                                if (o1Offer != null && o2Offer != null) {
                                                    return compareInstallTime(o1, o2);
                                                } else if (o1Offer == null && o2Offer == null) {
                                                    return compareInstallTime(o1, o2);
                                                } else {
                                                    return o1Offer != null ? -1 : 1;
                                                }
                                            }
                                        } else {
                                            return Integer.compare(statusRank(o1), statusRank(o2));
                                        }
                                    }

                                    // Any status other than ongoing or finished ranks with init at
                                    // 0, so it sorts to the front.
                                    private int statusRank(MetaAdvertiser advertiser) {
                                        String status = advertiser.getStatus();
                                        switch (status) {
                                            case MetaOffer.Status.Finished:
                                                return 2;
                                            case MetaOffer.Status.OnGoing:
                                                return 1;
                                            case MetaOffer.Status.Init:
                                            default:
                                                return 0;
                                        }
                                    }

                                    private int compareInstallTime(MetaAdvertiser o1, MetaAdvertiser o2) {
                                        MetaOffer o1Offer = o1.getInstallOffer();
                                        MetaOffer o2Offer = o2.getInstallOffer();

                                        if (o1Offer != null && o2Offer != null) {
                                            long o1Time = o1Offer.getCompleteTime();
                                            long o2Time = o2Offer.getCompleteTime();
                                            // Negated so the newest comes first: completion times
                                            // 2000 and 1000 give -Long.compare(2000, 1000) = -1,
                                            // so the advertiser installed at 2000 sorts first.
                                            return -Long.compare(o1Time, o2Time);
                                        }

                                        // Without an install offer there is no completion
                                        // time, so that advertiser sorts after one that has it.
                                        return o1Offer != null ? -1 : (o2Offer != null ? 1 : 0);
                                    }
                                });
                            }
                        }

                        // Runs for every successful wall response before the listener is notified,
                        // with the same request tracking id that was stamped on the advertisers.
                        MetaFraud.getInstance().reportFPInfo(context, wall.getRequestTrackingId());

                        // All processing is finished before posting, so the listener gets the
                        // final pruned and sorted list on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(wall);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int errorCode = response.getSubCode();
                                listener.onFail(response.getCode(), errorCode != 0 ? errorCode + ", " + response.getMessage()
                                        : response.getMessage());
                            }
                        });
                    }
                }
            }
        });
    }

    public void startAdvertiser(Context context, MetaAdvertiser advertiser) {
        startAdvertiser(context, advertiser, null);
    }

    /**
     * The advertiser must not be null, since its name is read for logging before any check. In
     * every branch onSuccess is called directly, except one: for an uninstalled app's install
     * offer outside an offline store, the listener is handed to RedirectHelper.
     */
    public void startAdvertiser(Context context, MetaAdvertiser advertiser, StartAdvertiserListener listener) {
        AppLogger.log("MetaOfferWallManager", "startAdvertiser"
                + ", advertiserName: " + advertiser.getName()
                + ", advertiserId: " + advertiser.getId());

        MetaOffer activeOffer = advertiser.getActiveOffer();

        if (activeOffer == null) {
            //没有活跃任务，直接启动

            launchAdvertiser(context, advertiser);

            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            //优先判断下安装是否完成
            MetaOffer installOffer = advertiser.getInstallOffer();
            // An install offer that is not finished overrides the active offer, so the app must be
            // installed before its activate or use-time offers are launched.
            if (installOffer != null && (installOffer.isInitStatus() || installOffer.isOnGoingStatus())) {
                activeOffer = installOffer;
            }

            AppLogger.log("MetaOfferWallManager", "startAdvertiser, activeOffer: " + activeOffer);

            switch (activeOffer.getCategory()) {
                case MetaOffer.Category.Install:
                    // If the app is already installed, it is simply launched and no click is
                    // reported in this case.
                    if (PackageUtil.isAppInstalled(context, advertiser.getPackageName())) {
                        PackageUtil.launchApp(context, advertiser.getPackageName());

                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        // openStore is false here, so outside offline stores the click URL always
                        // goes through RedirectHelper rather than straight to Google Play.
                        openAdvertiserLink(context, advertiser, false, listener);

                        // Only a not-yet-started install offer is recorded with
                        // InstallOfferHelper; an ongoing one is left alone.
                        if (installOffer != null && installOffer.isInitStatus()) {
                            InstallOfferHelper.getInstance().insertIfNeeded(advertiser, installOffer);
                        }

                        OfferWallEventTracker.getInstance().reportAdvertiserClick(context, advertiser.getId(),
                                advertiser.getRequestTrackingId());

                        OfferWallTracker.trackAdvertiserClick(context, advertiser);
                    }

                    break;

                // Activate and use-time offers take the same path here. Use-time offers differ
                // only inside launchOffer, where duration tracking is prepared.
                case MetaOffer.Category.Active:
                    launchOffer(context, advertiser, activeOffer);

                    OfferWallEventTracker.getInstance().reportOfferClick(context, advertiser.getId(),
                            activeOffer.getId(), advertiser.getRequestTrackingId());

                    OfferWallTracker.trackOfferClick(context, activeOffer);

                    if (listener != null) {
                        listener.onSuccess();
                    }

                    break;

                case MetaOffer.Category.UseTime:
                default:
                    launchOffer(context, advertiser, activeOffer);

                    OfferWallEventTracker.getInstance().reportOfferClick(context, advertiser.getId(),
                            activeOffer.getId(), advertiser.getRequestTrackingId());

                    OfferWallTracker.trackOfferClick(context, activeOffer);

                    if (listener != null) {
                        listener.onSuccess();
                    }

                    break;
            }
        }
    }

    public synchronized void unRegisterOfferWallStatusChangeListener(OfferWallStatusChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Both overloads rerun PreDealHelper.preDeal on advertisers the host already holds. A null or
     * empty list is ignored.
     */
    public void updateAdvertiserStatus(Context context, MetaAdvertiser advertiser) {
        PreDealHelper.preDeal(context, advertiser);
    }

    public void updateAdvertiserStatus(Context context, List<MetaAdvertiser> advertisers) {
        if (advertisers == null || advertisers.isEmpty()) {
            return;
        }

        for (MetaAdvertiser advertiser : advertisers) {
            PreDealHelper.preDeal(context, advertiser);
        }
    }

    /**
     * The impression fires when ImpressionTracker reports the view group as seen, and
     * reportAdvertiserShow then drops repeats.
     */
    public void trackAdvertiserShow(Context context, MetaAdvertiser advertiser, ViewGroup viewGroup) {
        AppLogger.log("MetaOfferWallManager", "trackAdvertiserShow"
                + ", advertiserName: " + advertiser.getName()
                + ", advertiserId: " + advertiser.getId());

        new ImpressionTracker().track(viewGroup, new ImpressionListener() {
            @Override
            public void onImpression() {
                reportAdvertiserShow(context, advertiser);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////

    private boolean isAdvertiserReported(MetaAdvertiser advertiser) {
        return reportedAdvertiserKeys.contains(advertiser.getRequestTrackingId() + advertiser.getId());
    }

    /**
     * Passing a null offer means launchOffer skips duration preparation.
     */
    private void launchAdvertiser(Context context, MetaAdvertiser advertiser) {
        launchOffer(context, advertiser, null);
    }

    /**
     * Opens the advertiser's app if it is installed, otherwise its store page. Then, on a pool
     * thread, it prepares duration tracking when the offer is a use-time offer.
     */
    private void launchOffer(final Context context, final MetaAdvertiser advertiser, final MetaOffer offer) {
        if (PackageUtil.isAppInstalled(context, advertiser.getPackageName())) {
            PackageUtil.launchApp(context, advertiser.getPackageName());

            OfferWallTracker.trackAdvertiserFirstOpen(context, advertiser);
        } else {
            AppLogger.log("MetaOfferWallManager", "This offer is not installed, install it");

            // openStore is true here, which lets openAdvertiserLink go straight to Google Play
            // when a package name is known.
            openAdvertiser(context, advertiser, true);
        }

        // The task is submitted even when offer is null, in which case it does nothing.
        ThreadPoolFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (offer != null && offer.isUseTimeCategory()) {
                    DurationOfferHelper.getInstance().prepareOffer(advertiser);
                }
            }
        });
    }

    private void openAdvertiser(Context context, MetaAdvertiser advertiser, boolean openStore) {
        openAdvertiserLink(context, advertiser, openStore, null);
    }

    private void openAdvertiserLink(Context context, MetaAdvertiser advertiser, boolean openStore,
                                    StartAdvertiserListener listener) {
        String link = advertiser.getClickUrl();
        // For offline-store advertisers, the click URL opens in a browser and success is reported
        // at once. This branch never starts InstallChecker.
        if (advertiser.isOfflineStore()) {
            AppLogger.log("MetaOfferWallManager", "isOfflineStore, openBrowserByUrl");

            GooglePlayUtils.openBrowserByUrl(context, link);

            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            //在打开广告主链接之前，先判断下这个广告能不能直接打开Google Play，能的话就直接打开，不能再使用Redirect功能
            boolean canOpen = openStore && !TextUtils.isEmpty(advertiser.getPackageName());
            // Direct store opening needs both the caller's openStore flag and a non-empty package
            // name. Otherwise the click URL is followed through RedirectHelper, which also
            // receives the listener.
            if (canOpen) {
                AppLogger.log("MetaOfferWallManager", "isGooglePlayStore, directOpenGooglePlay");

                GooglePlayUtils.openMarketDetail(context, advertiser.getPackageName());

                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                AppLogger.log("MetaOfferWallManager", "isGooglePlayStore, startRedirect");

                RedirectHelper.getInstance().startAdvertiser(context, link, advertiser, listener);
            }

            // Starts on both the direct store path and the redirect path, so a later install can
            // be detected.
            InstallChecker.getInstance().startChecking(context, advertiser);
        }
    }

    /**
     * Refetches the advertiser with no tracking id and turns the refreshed offer into listener
     * events. An install offer triggers only onAdvertiserInstalled. Any other offer triggers
     * onOfferComplete, plus onOfferReward when its status is finished. If the offer id is missing
     * from the response or the request fails, only a log line is written.
     */
    private void checkOfferFinish(final long advertiserId, final long offerId) {
        AppLogger.log("MetaOfferWallManager", "checkOfferFinish"
                + ", advertiserId: " + advertiserId
                + ", offerId: " + offerId);

        // Uses the SDK-wide context because the finish report carries none.
        requestAdvertiser(MetaSDK.getInstance().getContext(), advertiserId, new RequestAdvertiserListener() {
            @Override
            public void onSuccess(MetaAdvertiser advertiser) {
                AppLogger.log("MetaOfferWallManager", "checkOfferFinish onSuccess"
                        + ", advertiserId: " + advertiserId
                        + ", offerId: " + offerId);

                MetaOffer offer = advertiser.getOffer(offerId);
                if (offer != null) {
                    if (offer.isInstallCategory()) {
                        notifyAdvertiserInstalled(advertiser);
                    } else {
                        notifyOfferComplete(advertiser, offer);

                        if (offer.isFinishedStatus()) {
                            notifyOfferReward(advertiser, offer);
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                AppLogger.log("MetaOfferWallManager", "checkOfferFinish onFail"
                        + ", code: " + errorCode
                        + ", message: " + message
                        + ", advertiserId: " + advertiserId
                        + ", offerId: " + offerId);
            }
        });
    }

    /**
     * Synchronized with register and unregister, so another thread cannot change the list during
     * iteration; the same holds for the two notify methods below. Each walks a copy of the list,
     * so a listener may unregister itself from its callback.
     */
    private synchronized void notifyAdvertiserInstalled(MetaAdvertiser advertiser) {
        if (listeners.isEmpty()) {
            return;
        }

        for (OfferWallStatusChangeListener listener : new ArrayList<>(listeners)) {
            listener.onAdvertiserInstalled(advertiser);
        }
    }

    private synchronized void notifyOfferComplete(MetaAdvertiser advertiser, MetaOffer offer) {
        if (listeners.isEmpty()) {
            return;
        }

        for (OfferWallStatusChangeListener listener : new ArrayList<>(listeners)) {
            listener.onOfferComplete(advertiser, offer);
        }
    }

    private synchronized void notifyOfferReward(MetaAdvertiser advertiser, MetaOffer offer) {
        if (listeners.isEmpty()) {
            return;
        }

        for (OfferWallStatusChangeListener listener : new ArrayList<>(listeners)) {
            listener.onOfferReward(advertiser, offer);
        }
    }
}
