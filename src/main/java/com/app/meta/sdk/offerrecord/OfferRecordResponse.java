/*
 * Response envelope whose data field holds a MetaOfferRecord; create() returns an empty instance,
 * with code -1 and null data.
 */
package com.app.meta.sdk.offerrecord;

import com.app.meta.sdk.api.offerwall.MetaOfferRecord;

import com.app.meta.sdk.response.BaseResponse;

public class OfferRecordResponse extends BaseResponse<MetaOfferRecord> {

    public static OfferRecordResponse create() {
        return new OfferRecordResponse();
    }
}
