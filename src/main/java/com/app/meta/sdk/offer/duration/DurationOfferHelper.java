/*
 * Holds duration offers that are waiting for their usage target and reports each one when it is
 * reached. prepareOffer adds or refreshes an advertiser's active time offer. checkOffers later
 * measures foreground usage since each start time, notifies OfferActionDispatcher for offers that
 * reached their duration, and drops them. Both methods are synchronized on the shared instance,
 * which serializes access to the two lists.
 */
package com.app.meta.sdk.offer.duration;

import android.content.Context;

import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.app.meta.sdk.offerwall.event.OfferActionDispatcher;
import com.app.meta.sdk.permission.PermissionChecker;
import com.app.meta.sdk.internal.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DurationOfferHelper {

    private static DurationOfferHelper sInstance = null;

    /**
     * Lazily created singleton using double-checked locking on the class.
     */
    public static DurationOfferHelper getInstance() {
        if (sInstance == null) {
            synchronized (DurationOfferHelper.class) {
                if (sInstance == null) {
                    sInstance = new DurationOfferHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Offers still waiting for their duration, with one entry per offer id and package.
     */
    private final List<DurationOffer> mDurationOffers = new ArrayList<>();

    /**
     * Offer ids already reported finished. prepareOffer refuses to re-add these, so each offer id
     * is reported at most once while this instance lives.
     */
    private final List<Long> mReportedOffers = new ArrayList<>();

    private DurationOfferHelper() {
    }

    /**
     * 根据 offerId 和 packageName 查找 offer
     */
    private DurationOffer findOffer(long offerId, String packageName) {
        // Linear scan that returns null when nothing matches or the scan throws.
        try {
            if (!mDurationOffers.isEmpty()) {
                for (DurationOffer offer : mDurationOffers) {
                    if (offer.getOfferId() == offerId && offer.getPackageName().equals(packageName)) {
                        return offer;
                    }
                }
            }
        } catch (Exception | Error throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * 有活动 offer 时, 加入待时长检查列表
     */
    public synchronized void prepareOffer(MetaAdvertiser advertiser) {
        if (advertiser == null) {
            return;
        }
        AppLogger.debug("DurationOfferHelper", "===== PrepareDurationOffer Start: " + advertiser.getName());
        MetaOffer activeOffer = advertiser.getActiveOffer();
        // Only a time-category active offer that is not yet ongoing is tracked. The target is the
        // condition's full duration, not the adjusted play duration.
        if (activeOffer != null && activeOffer.isUseTimeCategory() && !activeOffer.isOnGoingStatus()) {

            AppLogger.debug("DurationOfferHelper", "Active Duration Offer: " + activeOffer.getName() + ", " + activeOffer.getMaterial().getTitle());

            if (mReportedOffers.contains(activeOffer.getId())) {
                AppLogger.error("DurationOfferHelper", "has report");
            } else {
                DurationOffer durationOffer = findOffer(activeOffer.getId(), advertiser.getPackageName());
                // An existing entry for the same offer and package is refreshed rather than
                // duplicated.
                if (durationOffer != null) {
                    durationOffer.setTimes(activeOffer.getStartTime(), activeOffer.getCondition().getDuration());
                } else {
                    AppLogger.debug("DurationOfferHelper", "add To List");
                    durationOffer = new DurationOffer(advertiser.getId(), activeOffer.getId(), advertiser.getPackageName(), activeOffer.getStartTime(), activeOffer.getCondition().getDuration());
                    mDurationOffers.add(durationOffer);
                }
            }
        } else {
            AppLogger.debug("DurationOfferHelper", "No Active Duration Offer");
        }
        AppLogger.debug("DurationOfferHelper", "===== PrepareDurationOffer End");
    }

    /**
     * 检查 app 的使用时长是否达到了限制, 若达到从时长列表移除
     */
    public synchronized void checkOffers(Context context) {
        AppLogger.debug("DurationOfferHelper", "===== CheckDurationOffersStatus Start");
        // Without usage access nothing is checked, and pending offers stay queued for a later
        // call.
        if (!PermissionChecker.isUsageAccessGranted(context)) {
            AppLogger.error("DurationOfferHelper", "don't hasGrantedUsagePermission");
            return;
        }
        long checkStartTime = System.currentTimeMillis();
        if (mDurationOffers.isEmpty()) {
            AppLogger.debug("DurationOfferHelper", "Duration offers is empty, needn't check");
            return;
        }
        List<DurationOffer> finishedOffers = new ArrayList<>();
        for (DurationOffer offer : mDurationOffers) {
            AppLogger.debug("DurationOfferHelper", "=== durationOffer: " + offer);
            long startTime = offer.getStartTime();
            long duration = offer.getDuration();
            // Usage is measured from the offer's start time to the device's current time.
            long currentUseTime = UsageTimeHelper.getInstance(context).getUseTimeSince(offer.getPackageName(), startTime);
            AppLogger.debug("DurationOfferHelper", "startTime: " + startTime + ", duration: " + duration + ", currentTime: " + currentUseTime);
            if (currentUseTime >= duration) {
                AppLogger.debug("DurationOfferHelper", "has finish");
                // Finished offers are collected and removed after the loop, because removing while
                // iterating mDurationOffers would throw ConcurrentModificationException.
                finishedOffers.add(offer);
                OfferActionDispatcher.getInstance().notifyFinishDuration(offer);
                // Recording the id stops prepareOffer from queueing this offer again.
                mReportedOffers.add(offer.getOfferId());
            } else {
                AppLogger.debug("DurationOfferHelper", "don't finish");
            }
        }
        mDurationOffers.removeAll(finishedOffers);
        AppLogger.debug("DurationOfferHelper", "===== CheckDurationOffersStatus End, Time: " + (System.currentTimeMillis() - checkStartTime) + "ms");
    }
}
