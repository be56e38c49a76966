/*
 * Gson-mapped settings holding an enable flag and a market list. fromJson always returns an
 * instance, falling back to defaults (disabled, empty list) when the JSON is empty or fails to
 * parse.
 */
package com.app.meta.sdk.offer.duration;

import android.text.TextUtils;

import com.app.meta.sdk.internal.util.AppLogger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppSourceConfig {

    @SerializedName("enable")
    private boolean enable;

    @SerializedName("market_list")
    private List<String> marketList;

    public List<String> getMarketList() {
        // A missing list yields a fresh empty list on each call, so adding to it changes nothing
        // stored.
        if (marketList == null) {
            return new ArrayList<>();
        }
        return marketList;
    }

    public boolean isEnabled() {
        return this.enable;
    }

    @Override
    public String toString() {
        return "AppSourceConfig{" +
                "mEnable=" + enable +
                ", mAppList=" + marketList +
                '}';
    }

    public static AppSourceConfig fromJson(String json) {
        AppLogger.debug("AppSourceConfig", "fromJson: " + json);
        AppSourceConfig config = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                config = gson.fromJson(json, AppSourceConfig.class);
            } catch (Exception | Error throwable) {
                throwable.printStackTrace();
            }
        }
        if (config == null) {
            config = new AppSourceConfig();
        }
        return config;
    }
}
