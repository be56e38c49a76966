/*
 * One page of the offer wall response. Gson fills the counts, the ids and the advertiser list, and
 * the manager then prunes and reorders that list in place. getAdvertiserList hands out the
 * internal list itself, so a caller that sorts or removes items changes the wall. Both list
 * methods are synchronized on the wall, so stamping and pruning never interleave.
 */
package com.app.meta.sdk.api.offerwall;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务墙数据
 */
public class MetaOfferWall {

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("offerwall_id")
    private String offerWallId;

    @SerializedName("rt_id")
    private String requestTrackingId;

    @SerializedName("count")
    private int count;

    @SerializedName("total_count")
    private int totalCount;

    /**
     * Null when the key is absent; both list methods guard against that.
     */
    @SerializedName("advertisers")
    private ArrayList<MetaAdvertiser> advertisers;

    /**
     * 获取应用列表
     */
    public synchronized ArrayList<MetaAdvertiser> getAdvertiserList() {
        // Each call copies this response's requestTrackingId into every advertiser, so each
        // advertiser carries it into later impression and click reports.
        if (advertisers != null && !advertisers.isEmpty()) {
            for (MetaAdvertiser advertiser : advertisers) {
                advertiser.setRequestTrackingId(requestTrackingId);
            }
        }

        // When the list is absent, a new empty list is returned and not kept, so adding to it does
        // not affect the wall.
        return advertisers == null ? new ArrayList<>() : advertisers;
    }

    public int getCount() {
        return count;
    }

    public String getOfferWallId() {
        return offerWallId;
    }

    public String getRequestTrackingId() {
        return requestTrackingId;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    /**
     * 应用总量
     */
    public int getTotalCount() {
        return totalCount;
    }

    public synchronized  void removeInstalledAdvertiser(Context context) {
        if(advertisers != null && !advertisers.isEmpty()) {
            // Matches are gathered first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException. Advertisers that are
            // ongoing or finished stay even if their app is installed.
            List<MetaAdvertiser> installedAdvertisers = new ArrayList<>();
            for (MetaAdvertiser item : advertisers) {
                // 未开始且已安装的应用从列表中删除
                if (item.isInitStatus() && item.hasInstalled(context)) {
                    installedAdvertisers.add(item);
                }
            }

            advertisers.removeAll(installedAdvertisers);
        }
    }

    @Override
    public String toString() {
        return "MetaOfferWall{" +
                "mTimeStamp=" + timestamp +
                ", mOfferWallId='" + offerWallId + '\'' +
                ", mRequestTrackingId='" + requestTrackingId + '\'' +
                ", mCount=" + count +
                ", mTotalCount=" + totalCount +
                ", mAdvertiserList=" + advertisers +
                '}';
    }
}
