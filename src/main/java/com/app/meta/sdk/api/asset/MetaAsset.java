/*
 * The user's reward balance as the get_asset reply carries it; Gson fills the one amount.
 */
package com.app.meta.sdk.api.asset;

import com.google.gson.annotations.SerializedName;

public class MetaAsset {

    @SerializedName("amount")
    private long amount;

    public long getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "MetaAsset{mAmount=" + amount + "}";
    }
}
