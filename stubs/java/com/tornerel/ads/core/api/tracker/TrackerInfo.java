/*
 * Stand-in for the TorneRel ads SDK's tracker info: the line item that filled a shown ad, the
 * secondary (mediated) line item if any, and the scene id.
 */
package com.tornerel.ads.core.api.tracker;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.SecondaryLineItem;

public class TrackerInfo {

    private final ILineItem lineItem;
    private final SecondaryLineItem secondaryLineItem;
    private final String sceneId;

    public TrackerInfo(ILineItem lineItem, SecondaryLineItem secondaryLineItem, String sceneId) {
        this.lineItem = lineItem;
        this.secondaryLineItem = secondaryLineItem;
        this.sceneId = sceneId;
    }

    public ILineItem getLineItem() {
        return lineItem;
    }

    public SecondaryLineItem getSecondaryLineItem() {
        return secondaryLineItem;
    }

    public String getSceneId() {
        return sceneId;
    }
}
