/*
 * Registers a tracker listener that turns every shown ad into Firebase Analytics events. For each
 * impression it logs w_ad_imp with the line item's unit, network, type, eCPM and scene, translated
 * through ADs. When a secondary line item exists, its details are added too. The listener then
 * logs Ad_Impression_Revenue with a per-impression value, preferring the secondary eCPM.
 */
package com.zendarex.game;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;
import com.tornerel.ads.core.api.tracker.SimpleTrackerListener;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.TrackerInfo;

public class TorneRelHelper {
    public static void send_w_ad_imp(final Context context) {
        TorneRelAdsTracker.getInstance().registerListener(new SimpleTrackerListener() {
            @Override
            public void onAdShown(TrackerInfo trackerInfo) {
                ILineItem lineItem = trackerInfo.getLineItem();
                // String.valueOf never returns an empty string, so the non-empty checks below only
                // filter adUnitId, pid and sceneId; eCPM, adSource and adType are always written.
                String eCPM = String.valueOf(lineItem.getEcpm());
                String adSource = String.valueOf(lineItem.getNetwork().getNetworkId());
                String pid = lineItem.getNetworkAdUnitId();
                String adType = String.valueOf(lineItem.getAdType().getType());
                String adUnitId = lineItem.getAdUnit().getId();
                String sceneId = trackerInfo.getSceneId();
                Bundle extras = new Bundle();
                if (!TextUtils.isEmpty(adUnitId)) {
                    extras.putString("source", adUnitId);
                }
                if (!TextUtils.isEmpty(adSource)) {
                    extras.putString("sdk_name",  ADs.transSdkName(adSource));
                }
                if (!TextUtils.isEmpty(pid)) {
                    extras.putString("pid", pid);
                }
                if (!TextUtils.isEmpty(adType)) {
                    extras.putString("type", ADs.transType(adType));
                }
                if (!TextUtils.isEmpty(eCPM)) {
                    extras.putString("ecpm", eCPM);
                }
                if (!TextUtils.isEmpty(sceneId)) {
                    extras.putString("item_id", sceneId);
                }

                // Defaults used when there is no secondary line item; a value of 0 later means
                // falling back to the primary eCPM.
                String secondarySource = "";
                String secondaryPid = "";
                String secondaryEcpm = "";
                double secondaryRevenue = 0;
                // A failure while reading the secondary item is logged, and w_ad_imp is still sent
                // without the m_ fields.
                try {
                    SecondaryLineItem secondaryLineItem = trackerInfo.getSecondaryLineItem();
                    if (secondaryLineItem != null) {
                        secondarySource = String.valueOf(secondaryLineItem.getNetwork().getNetworkId());
                        secondaryPid = secondaryLineItem.getAdUnitId();
                        secondaryEcpm = String.valueOf(secondaryLineItem.geteCPM());
                        // eCPM is revenue per thousand impressions, so dividing by 1000 gives
                        // revenue per impression; for example 2.5 becomes 0.0025.
                        secondaryRevenue = secondaryLineItem.geteCPM() / 1000d;

                        extras.putString("m_sdk_name", ADs.transSdkName(secondarySource));
                        extras.putString("m_pid", secondaryPid);
                        extras.putString("m_ecpm", secondaryEcpm);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                FirebaseAnalytics.getInstance(context).logEvent("w_ad_imp", extras);

                if (ADs.transType(adType) == ADs.AD_TYPE_BANNER) return;
                String networkName = lineItem.getNetwork().getNetworkName();
                String adTypeName = lineItem.getAdType().getName();
                // 优先使用二级返回的ecpm
                double revenue = 0;
                // A secondary eCPM of exactly 0 looks the same as having none, so it also falls
                // back to the primary eCPM.
                if (secondaryRevenue != 0) {
                    revenue = secondaryRevenue;
                } else {
                    // Uses float division and is then widened to double; for example an eCPM of 3
                    // gives about 0.003.
                    revenue = lineItem.getEcpm() / 1000f;
                }

                Bundle revenueExtras = new Bundle();
                revenueExtras.putDouble("value", revenue);
                revenueExtras.putString("currency", "USD");
                revenueExtras.putString("adNetwork", networkName);
                revenueExtras.putString("adFormat", adTypeName);
                FirebaseAnalytics.getInstance(context).logEvent("Ad_Impression_Revenue", revenueExtras);
            }
        });
    }
}
