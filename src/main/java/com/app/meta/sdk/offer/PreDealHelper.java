/*
 * Prepares an advertiser's offers in a fixed order. It splits cumulative duration targets across
 * consecutive time offers, picks the single active offer and sets its progress from device usage,
 * and marks the advertiser finished two hours after its ongoing offer completed. It then queues
 * duration tracking and records tracking events. Install and duration checks go to a background
 * executor, so preDeal returns before they run.
 */
package com.app.meta.sdk.offer;

import android.content.Context;

import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.api.offerwall.MetaOffer;
import com.app.meta.sdk.core.meta.install.InstallOfferHelper;
import com.app.meta.sdk.offer.duration.DurationOfferHelper;
import com.app.meta.sdk.offer.duration.UsageTimeHelper;
import com.app.meta.sdk.offerwall.event.OfferWallTracker;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.internal.util.PackageUtil;
import com.app.meta.sdk.internal.util.TimeUtil;
import com.app.meta.sdk.executor.ThreadPoolFactory;

import java.util.List;

public class PreDealHelper {

    /**
     * 计算时长类 offer 的剩余时间与实际游玩时长
     */
    private static void calculateSpareTimes(List<MetaOffer> offers) {
        // Runs in list order, so earlier offers' play durations are already reduced when later
        // ones sum them. Example with all retention 0: time offers A (30 min), B (60) and C (90)
        // get play durations 30, 60 - 30 = 30 and 90 - (30 + 30) = 30.
        for (int i = 0; i < offers.size(); i++) {
            MetaOffer child = offers.get(i);
            if (!child.isUseTimeCategory()) {
                continue;
            }
            child.setSpareTime(0);

            long realTime = child.getCondition().getDuration();
            child.setPlayDuration(realTime);
            MetaOffer predecessor = null;
            if (i > 0) {
                predecessor = offers.get(i - 1);
            }
            // Only a time offer right after another time offer and with no retention delay
            // inherits earlier time, and the sum covers every earlier time offer, not just the
            // predecessor; other offers keep their full condition duration.
            if (predecessor == null || !predecessor.isUseTimeCategory() || child.getCustomConfig().getRetentionTime() != 0) {
                continue;
            }
            long spareTime = 0;
            List<MetaOffer> children = offers.subList(0, i);
            for (MetaOffer offer : children) {
                if (offer.isUseTimeCategory()) {
                    spareTime += offer.getPlayDuration();
                }
            }
            child.setSpareTime(spareTime);
            realTime = child.getCondition().getDuration() - spareTime;
            AppLogger.debug("PreDealAdvertiserHelper", "realTime: " + realTime + ", spareTime: " + spareTime);
            child.setPlayDuration(realTime);
        }
    }

    /**
     * 获取应用安装时间
     */
    private static long getInstallTime(Context context, MetaAdvertiser advertiser) {
        long installTime = 0;
        try {
            String pkgName = advertiser.getPackageName();
            installTime = PackageUtil.getInstallTime(context, pkgName);
            AppLogger.debug("PreDealAdvertiserHelper", "packageName: " + pkgName + ", installTime: " + installTime);
        } catch (Exception | Error throwable) {
            throwable.printStackTrace();
        }

        // Zero marks a failed or empty lookup, since any Exception or Error above is swallowed.
        // The install offer's asset time is tried next, then the current server time.
        if (installTime == 0) {
            MetaOffer parent = advertiser.getInstallOffer();
            if (parent != null) {
                installTime = parent.getAssetTime();
            }
            if (installTime == 0) {
                installTime = ServerClock.getInstance().getCurrentTime();
            }
        }

        AppLogger.debug("PreDealAdvertiserHelper", "real installTime: " + TimeUtil.format(installTime, "yyyy-MM-dd HH:mm:ss"));
        return installTime;
    }

    public static void preDeal(Context context, MetaAdvertiser advertiser) {
        // Nothing happens for a null advertiser or an empty list, including tracking and
        // background checks.
        if (advertiser == null) {
            return;
        }
        List<MetaOffer> offers = advertiser.getOfferList();
        if (offers.isEmpty()) {
            return;
        }
        AppLogger.debug("PreDealAdvertiserHelper", "preDealAdvertiser: " + advertiser.getName());

        // Must run before the progress clamp below, which reads the play durations set here.
        calculateSpareTimes(offers);
        MetaOffer activeOffer = findActiveOffer(context, advertiser);
        if (activeOffer != null) {
            activeOffer.setIsActive(true);
            if (activeOffer.isUseTimeCategory()) {
                // A started advertiser whose active time offer is still init shows foreground
                // usage since the offer's start time, clamped to 0..playDuration; 50 minutes of
                // use against a 30-minute play duration shows 30.
                if (!advertiser.isInitStatus() && activeOffer.isInitStatus()) {
                    long useTime = UsageTimeHelper.getInstance(context).getUseTimeSince(advertiser.getPackageName(), activeOffer.getStartTime());
                    if (useTime < 0) {
                        useTime = 0;
                    } else if (useTime > activeOffer.getPlayDuration()) {
                        useTime = activeOffer.getPlayDuration();
                    }
                    AppLogger.debug("PreDealAdvertiserHelper", "Active Offer currentTime: " + useTime);
                    activeOffer.setCurrentTime(useTime);
                } else if (activeOffer.isOnGoingStatus() || activeOffer.isFinishedStatus()) {
                    activeOffer.setCurrentTime(activeOffer.getPlayDuration());
                }
            }
        }

        if (activeOffer != null && activeOffer.isOnGoingStatus()) {
            // Two hours in milliseconds is 7,200,000; once that much server time has passed since
            // completion, the advertiser becomes finished.
            long onGoingWaitTime = 2 * 60 * 60 * 1000;
            long onGoingPassTime = ServerClock.getInstance().getCurrentTime() - activeOffer.getCompleteTime();
            AppLogger.debug("PreDealAdvertiserHelper", "OnGoingPassTime: " + onGoingPassTime + ", OnGoingWaitTime: " + onGoingWaitTime);
            if (onGoingPassTime >= onGoingWaitTime) {
                advertiser.setStatus(MetaAdvertiser.Status.Finished);
            }
        }

        // Checked after the two-hour step, which may already have changed the advertiser's status.
        if (advertiser.isOnGoingStatus()) {
            DurationOfferHelper.getInstance().prepareOffer(advertiser);
        }

        // Uninstall is tracked only for started advertisers whose package is gone, while usage is
        // tracked for every started advertiser.
        if (!advertiser.isInitStatus()) {
            if (!PackageUtil.isAppInstalled(context, advertiser.getPackageName())) {
                OfferWallTracker.trackAdvertiserUninstall(context, advertiser);
            }
            OfferWallTracker.trackAdvertiserAppUsage(context, advertiser);
        }

        // checkOffers is synchronized, so this pool task does not overlap prepareOffer calls made
        // by other preDeal runs.
        ThreadPoolFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InstallOfferHelper.checkInstallOffers(context);
                DurationOfferHelper.getInstance().checkOffers(context);
            }
        });
    }

    private static MetaOffer findActiveOffer(Context context, MetaAdvertiser advertiser) {
        // Returns the first offer while an install offer is init or ongoing. Otherwise it returns
        // the first init or ongoing offer in list order, and finished offers are skipped.
        MetaOffer activeOffer = null;
        List<MetaOffer> offers = advertiser.getOfferList();
        if (offers.isEmpty()) {
            return activeOffer;
        }
        MetaOffer parent = advertiser.getInstallOffer();
        if (parent != null && (parent.isInitStatus() || parent.isOnGoingStatus())) {
            return offers.get(0);
        }
        for (MetaOffer child : offers) {
            // The first init offer ends the scan. If it is a time offer whose start time is still
            // ahead, no offer is active, even if later ones exist.
            if (child.isInitStatus()) {
                if (child.isUseTimeCategory()) {
                    long installTime = getInstallTime(context, advertiser);
                    int index = offers.indexOf(child);
                    MetaOffer predecessor = null;
                    if (index > 0) {
                        predecessor = offers.get(index - 1);
                    }
                    long offerStartTime = computeStartTime(child, predecessor, installTime);
                    // The start time is stored whether or not the offer becomes active.
                    child.setStartTime(offerStartTime);
                    if (ServerClock.getInstance().getCurrentTime() > offerStartTime) {
                        activeOffer = child;
                    }
                }else{
                    activeOffer = child;
                }
                break;
            }
            if (child.isOnGoingStatus()) {
                activeOffer = child;
                break;
            }
        }
        return activeOffer;
    }

    private static long computeStartTime(MetaOffer child, MetaOffer predecessor, long installTime) {
        // Begins at install time plus retention days, then moves to a later asset or complete time
        // of a preceding time offer. Example: base 1000 with predecessor asset 500 and complete
        // 2000 gives 2000; with asset 1500 it gives 1500, because complete time is checked only
        // when asset time is not later.
        long offerStartTime = installTime;

        int retentionTime = child.getCustomConfig().getRetentionTime();
        if (retentionTime > 0) {
            // 24L keeps the product in long arithmetic, so 2 retention days add 172,800,000 ms.
            offerStartTime = offerStartTime + retentionTime * 24L * 60 * 60 * 1000;
            offerStartTime = TimeUtil.normalizeTime(offerStartTime);
        }

        if (predecessor != null && predecessor.isUseTimeCategory()) {
            if (predecessor.getAssetTime() > offerStartTime) {
                offerStartTime = predecessor.getAssetTime();
            } else if (predecessor.getCompleteTime() > offerStartTime) {
                offerStartTime = predecessor.getCompleteTime();
            }
        }
        return offerStartTime;
    }
}
