/*
 * Stand-in for the TorneRel ads SDK's tracker: keeps the registered listeners and tells each of
 * them about every shown ad the SDK announces through notifyAdShown.
 */
package com.tornerel.ads.core.api.tracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TorneRelAdsTracker {

    private static final TorneRelAdsTracker instance = new TorneRelAdsTracker();

    private final List<SimpleTrackerListener> listeners = new CopyOnWriteArrayList<>();

    public static TorneRelAdsTracker getInstance() {
        return instance;
    }

    public void registerListener(SimpleTrackerListener listener) {
        listeners.add(listener);
    }

    public void notifyAdShown(TrackerInfo trackerInfo) {
        for (SimpleTrackerListener listener : listeners) {
            listener.onAdShown(trackerInfo);
        }
    }
}
