/*
 * Callback through which an offer-record request hands back its OfferRecordResponse.
 */
package com.app.meta.sdk.offerrecord;

public interface OfferRecordCallback {

    void onFinish(OfferRecordResponse offerRecordResponse);
}
