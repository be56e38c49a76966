/*
 * Stand-in for the MetaFraud fraud-check service client, whose service no machine here reaches:
 * keeps the app id it is started with and each request tracking id it is asked to report, and
 * logs both.
 */
package com.meta.fraud.sdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetaFraud {

    private static final MetaFraud instance = new MetaFraud();

    private final List<String> reportedIds = new CopyOnWriteArrayList<>();
    private volatile String appId;

    public static MetaFraud getInstance() {
        return instance;
    }

    public void initSDK(Context context, String appId) {
        this.appId = appId;
        Log.d("MetaFraud", "initSDK, appId: " + appId);
    }

    public void reportFPInfo(Context context, String requestTrackingId) {
        reportedIds.add(requestTrackingId);
        Log.d("MetaFraud", "reportFPInfo, appId: " + appId + ", rtId: " + requestTrackingId);
    }

    public String getAppId() {
        return appId;
    }

    public List<String> getReportedIds() {
        return reportedIds;
    }
}
