/*
 * Callback through which an offer-wall request hands back its OfferWallResponse, never null.
 */
package com.app.meta.sdk.internal.net.api.offerwall.wall;

public interface OfferWallCallback {

    void onFinish(OfferWallResponse response);
}
