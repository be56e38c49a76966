/*
 * Sends offer-wall analytics events (advertiser impression, advertiser click and offer click) to
 * ServerClock, each tagged with the offer wall id from the SDK init config. Impressions are sent
 * at most once per advertiser id for the lifetime of this shared instance, tracked in an in-memory
 * list. Clicks are sent every time.
 */
package com.app.meta.sdk.offerwall.event;

import android.content.Context;

import com.app.meta.sdk.api.MetaSDK;
import com.app.meta.sdk.internal.net.api.offerwall.wall.ServerClock;
import com.app.meta.sdk.internal.util.AppLogger;

import java.util.ArrayList;

public class OfferWallEventTracker {
    private static final String TAG = "AppMetaOfferWallEvent";
    private static final OfferWallEventTracker instance = new OfferWallEventTracker();

    public static OfferWallEventTracker getInstance() {
        return instance;
    }

    /**
     * Held only in memory, so it starts empty again after a process restart.
     */
    private final ArrayList<Long> reportedAdvertiserIds = new ArrayList<>();

    public void reportAdvertiserImpOnce(Context context, long advertiserId, String jsonString) {
        if (isAdvertiserReported(advertiserId)) {
            return;
        }
        AppLogger.log(TAG, "reportAdvertiserImp: " + advertiserId);
        // The id is recorded before the event is sent, so a repeat call is skipped even if sending
        // fails.
        reportedAdvertiserIds.add(advertiserId);
        // Advertiser-level events pass 0L as the offer id.
        ServerClock.getInstance().reportEvent(context, "advertiser_imp", MetaSDK.getInstance().getInitConfig().getOfferWallId(), advertiserId, 0L, jsonString);
    }

    /**
     * Linear search over every id reported so far.
     */
    public boolean isAdvertiserReported(long advertiserId) {
        return reportedAdvertiserIds.contains(advertiserId);
    }

    public void reportAdvertiserClick(Context context, long advertiserId, String jsonString) {
        AppLogger.log(TAG, "reportAdvertiserClick: " + advertiserId);
        ServerClock.getInstance().reportEvent(context, "advertiser_click", MetaSDK.getInstance().getInitConfig().getOfferWallId(), advertiserId, 0L, jsonString);
    }

    public void reportOfferClick(Context context, long advertiserId, long offerId, String jsonString) {
        AppLogger.log(TAG, "reportOfferClick: " + advertiserId + ", offerId: " + offerId);
        ServerClock.getInstance().reportEvent(context, "offer_click", MetaSDK.getInstance().getInitConfig().getOfferWallId(), advertiserId, offerId, jsonString);
    }
}
