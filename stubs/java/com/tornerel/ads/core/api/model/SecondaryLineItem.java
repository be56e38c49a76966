/*
 * Stand-in for the TorneRel ads SDK's secondary line item: the mediated network's ad unit and the
 * eCPM it reported.
 */
package com.tornerel.ads.core.api.model;

public class SecondaryLineItem {

    private final ILineItem.Network network;
    private final String adUnitId;
    private final double eCPM;

    public SecondaryLineItem(ILineItem.Network network, String adUnitId, double eCPM) {
        this.network = network;
        this.adUnitId = adUnitId;
        this.eCPM = eCPM;
    }

    public ILineItem.Network getNetwork() {
        return network;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double geteCPM() {
        return eCPM;
    }
}
