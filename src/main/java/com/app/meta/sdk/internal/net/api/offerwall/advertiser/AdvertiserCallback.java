/*
 * Callback through which an advertiser request hands back its AdvertiserResponse, never null.
 */
package com.app.meta.sdk.internal.net.api.offerwall.advertiser;

public interface AdvertiserCallback {

    void onFinish(AdvertiserResponse response);
}
