/*
 * Keeps one shared list of listeners and sends each install or duration-finish event to all of
 * them in the order they registered. Callers register through addListener, and any code holding
 * the instance then calls notifyInstalled or notifyFinishDuration. There is no removal, so
 * listeners stay for the life of the instance.
 */
package com.app.meta.sdk.offerwall.event;

import com.app.meta.sdk.core.meta.install.InstallOffer;
import com.app.meta.sdk.offer.duration.DurationOffer;
import com.app.meta.sdk.internal.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class OfferActionDispatcher {
    private static final String TAG = "AppMetaOfferAction";

    public interface OfferActionListener {
        void onInstalled(InstallOffer installOffer, String deeplink, boolean isCPI);

        void onFinishDuration(DurationOffer durationOffer);
    }

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static OfferActionDispatcher instance;

    public static OfferActionDispatcher getInstance() {
        if (instance == null) {
            instance = new OfferActionDispatcher();
        }
        return instance;
    }

    /**
     * ArrayList keeps duplicates, so a listener added twice is called twice per event.
     */
    private List<OfferActionListener> listeners = new ArrayList<>();

    public void addListener(OfferActionListener listener) {
        AppLogger.log(TAG, "registerListener");
        listeners.add(listener);
    }

    public void notifyInstalled(InstallOffer installOffer, String deeplink, boolean isCPI) {
        AppLogger.log(TAG, "onInstalled, Offer: " + installOffer);
        // size() is read again on each pass, so a listener added during dispatch is also called
        // for the current event.
        for (int i = 0; i < listeners.size(); i++) {
            OfferActionListener listener = listeners.get(i);
            listener.onInstalled(installOffer, deeplink, isCPI);
        }
    }

    public void notifyFinishDuration(DurationOffer offer) {
        AppLogger.log(TAG, "onFinishDuration, Offer: " + offer);
        for (int i = 0; i < listeners.size(); i++) {
            OfferActionListener listener = listeners.get(i);
            listener.onFinishDuration(offer);
        }
    }
}
