/*
 * One page of the user's offer records, filled by Gson: the page's count, the total count and the
 * offers, each carrying its own advertiser.
 */
package com.app.meta.sdk.api.offerwall;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MetaOfferRecord {

    @SerializedName("count")
    private int count;

    @SerializedName("total_count")
    private int totalCount;

    @SerializedName("offers")
    private ArrayList<MetaOffer> offers;

    public int getCount() {
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Never null; a missing list gives an empty one.
     */
    public ArrayList<MetaOffer> getOffers() {
        return offers == null ? new ArrayList<>() : offers;
    }

    @Override
    public String toString() {
        return "MetaOfferRecord{mCount=" + count + ", mTotalCount=" + totalCount + ", mOffers=" + offers + "}";
    }
}
