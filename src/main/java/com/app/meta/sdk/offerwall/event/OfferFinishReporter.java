/*
 * Passes a finished-offer report, given as JSON, to every registered listener after reading out
 * the advertiser id, the offer id and the install flag. The single instance is created eagerly and
 * shared.
 */
package com.app.meta.sdk.offerwall.event;

import com.app.meta.sdk.internal.util.AppLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class OfferFinishReporter {

    private static final String TAG = "MetaOfferFinish";

    public interface FinishReportListener {
        void onFinishReport(long advertiserId, long offerId, boolean isCPI);
    }

    public static final OfferFinishReporter instance = new OfferFinishReporter();

    /**
     * Copy-on-write set: duplicate registrations are dropped, and iteration works on a snapshot,
     * so listeners may register while a report is running.
     */
    private final Set<FinishReportListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(FinishReportListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void reportFinish(JSONObject params) {
        AppLogger.log(TAG, "report Offer Finish success: " + params);
        if (!listeners.isEmpty()) {
            for (FinishReportListener listener : listeners) {
                // Missing keys read as 0 or false. For example, {"offer_id":7} gives (0, 7,
                // false).
                listener.onFinishReport(
                        params.optLong("advertiser_id"),
                        params.optLong("offer_id"),
                        params.optBoolean("is_install")
                );
            }
        }
    }
}
