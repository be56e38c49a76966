/*
 * Stand-in for the TorneRel ads SDK's tracker listener: told of each shown ad; does nothing unless
 * overridden.
 */
package com.tornerel.ads.core.api.tracker;

public class SimpleTrackerListener {

    public void onAdShown(TrackerInfo trackerInfo) {
    }
}
