/*
 * Holds one reward task of an advertiser, filled by Gson from the JSON keys named in each
 * @SerializedName. It also carries a few meta_sdk_* fields that the setters fill with local
 * progress. Category and Status hold the exact strings the server sends. The is*Category and
 * is*Status helpers compare against those strings with the constant on the left, so a null field
 * gives false instead of throwing. Getters for nested objects and the click URL replace null with
 * an empty default, so callers can chain calls without null checks.
 */
package com.app.meta.sdk.api.offerwall;

import android.text.TextUtils;

import com.app.meta.sdk.internal.util.ListUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * 任务model
 */
public class MetaOffer implements Serializable {

    /**
     * Values of the category field. Note that Active is the string "activate", not "active".
     */
    public interface Category {
        /**
         * 安装任务
         */
        String Install = "install";

        /**
         * 激活任务
         */
        String Active = "activate";

        /**
         * 使用任务
         */
        String UseTime = "use_time";
    }

    /**
     * Values of the status field, in the order the manager ranks them when sorting the wall: init,
     * then ongoing, then finished.
     */
    public interface Status {
        /**
         * 任务初始化
         */
        String Init = "init";

        /**
         * 任务进行中
         */
        String OnGoing = "ongoing";

        /**
         * 任务已完成
         */
        String Finished = "finished";
    }

    @SerializedName("advertiser")
    private MetaAdvertiser advertiser;

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("category")
    private String category;

    /**
     * Kept as a float to match the JSON number; getAssetAmount truncates it toward zero.
     */
    @SerializedName("asset_amount")
    private float assetAmount;

    @SerializedName("material")
    private Material material;

    @SerializedName("click_url")
    private String clickUrl;

    @SerializedName("deeplink_url")
    private String deeplinkUrl;

    @SerializedName("tracking_url_click")
    private ArrayList<String> clickTrackingUrls;

    @SerializedName("tracking_url_imp")
    private ArrayList<String> impTrackingUrls;

    @SerializedName("status")
    private String status;

    @SerializedName("complete_timestamp_ms")
    private long completeTime;

    @SerializedName("asset_timestamp_ms")
    private long assetTime;

    @SerializedName("condition")
    private Condition condition;

    /**
     * These five meta_sdk_* fields are written by setStartTime, setSpareTime, setPlayDuration,
     * setCurrentTime and setIsActive. None of them take part in equals or hashCode, so updating
     * this progress state leaves an offer equal to its earlier self and does not change its hash
     * bucket.
     */
    @SerializedName("meta_sdk_start_time")
    private long startTime;

    @SerializedName("meta_sdk_spare_time")
    private long spareTime;

    @SerializedName("meta_sdk_play_duration")
    private long playDuration;

    @SerializedName("meta_sdk_current_time")
    private long currentTime;

    @SerializedName("meta_sdk_is_active")
    private boolean active;

    /**
     * Raw JSON text, parsed again on every getCustomConfig call rather than once at
     * deserialization.
     */
    @SerializedName("custom_config")
    private String customConfig;

    /**
     * Two offers are equal when id, assetAmount, completeTime, category and status all match. A
     * status change from ongoing to finished therefore makes the old and new snapshots unequal.
     * hashCode hashes the same five fields, so the two methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MetaOffer)) {
            return false;
        }
        MetaOffer offer = (MetaOffer) o;
        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, which matches the
        // Float hash that Objects.hash uses below.
        return id == offer.id
                && Float.compare(offer.assetAmount, assetAmount) == 0
                && completeTime == offer.completeTime
                && Objects.equals(category, offer.category)
                && Objects.equals(status, offer.status);
    }

    public MetaAdvertiser getAdvertiser() {
        return advertiser;
    }

    /**
     * 获取任务的奖励金额
     */
    public int getAssetAmount() {
        // The cast truncates: an amount of 12.9 is returned as 12, and -0.5 as 0.
        return (int) assetAmount;
    }

    public String getAssetAmountString() {
        // Formats with the device locale's digit grouping. For example, 12345 becomes "12,345"
        // under an English locale and "12.345" under German.
        return NumberFormat.getInstance(Locale.getDefault()).format(getAssetAmount());
    }

    /**
     * 获取奖励时间
     */
    public long getAssetTime() {
        return assetTime;
    }

    /**
     * 获取任务类型
     * <ul>
     *     <li>{@link Category#Install}</li>
     *     <li>{@link Category#Active}</li>
     *     <li>{@link Category#UseTime}</li>
     * </ul>
     */
    public String getCategory() {
        return category;
    }

    /**
     * 获取任务的点击回传地址
     */
    public ArrayList<String> getClickTrackingUrlList() {
        return ListUtil.copyOf(clickTrackingUrls);
    }

    /**
     * 获取任务的点击地址
     */
    public String getClickUrl() {
        // Surrounding whitespace is trimmed so the URL can be opened as is; a null URL becomes "".
        return clickUrl != null ? clickUrl.trim() : "";
    }

    /**
     * 获取任务完成的时间
     */
    public long getCompleteTime() {
        return completeTime;
    }

    /**
     * 获取任务的条件
     */
    public Condition getCondition() {
        // A fresh Condition with duration 0 stands in when the server sent none. It is not stored,
        // so each call on such an offer creates a new object.
        return condition == null ? new Condition() : condition;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public CustomConfig getCustomConfig() {
        CustomConfig config = null;
        // Empty or null text skips parsing. Malformed JSON makes Gson throw, and catching Error as
        // well keeps any parse failure inside this method. In every failing case the caller gets a
        // default CustomConfig whose retentionTime is 0.
        if (!TextUtils.isEmpty(customConfig)) {
            try {
                config = new Gson().fromJson(customConfig, CustomConfig.class);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        return config == null ? new CustomConfig() : config;
    }

    /**
     * 获取任务ID
     *
     * @return 任务的id
     */
    public long getId() {
        return id;
    }

    /**
     * 获取任务的物料
     */
    public Material getMaterial() {
        // Same null fallback as getCondition. The empty Material returns "" for text and title but
        // null for id.
        return material == null ? new Material() : material;
    }

    /**
     * 获取任务的名称
     */
    public String getName() {
        return name;
    }

    public long getPlayDuration() {
        return playDuration;
    }

    public long getSpareTime() {
        return spareTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取任务状态
     * <ul>
     *     <li>{@link Status#Init}</li>
     *     <li>{@link Status#OnGoing}</li>
     *     <li>{@link Status#Finished}</li>
     * </ul>
     */
    public String getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes assetAmount into a Float, whose hash agrees with the Float.compare
        // test in equals.
        return Objects.hash(id, category, assetAmount, status, completeTime);
    }

    /**
     * 当前任务是否处于活跃状态
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 是否是激活类型的任务
     */
    public boolean isActiveCategory() {
        // Refers to the "activate" category only; it is unrelated to the flag set by setIsActive.
        return Category.Active.equals(category);
    }

    /**
     * 任务是否已完成
     */
    public boolean isFinishedStatus() {
        return Status.Finished.equals(status);
    }

    /**
     * 任务是否处于初始化状态
     */
    public boolean isInitStatus() {
        return Status.Init.equals(status);
    }

    /**
     * 是否是安装类型的任务
     */
    public boolean isInstallCategory() {
        return Category.Install.equals(category);
    }

    /**
     * 任务是否正在进行中
     */
    public boolean isOnGoingStatus() {
        return Status.OnGoing.equals(status);
    }

    /**
     * 是否是使用时长类型的任务
     */
    public boolean isUseTimeCategory() {
        return Category.UseTime.equals(category);
    }

    /**
     * The int widens into the float field. Values up to 2^24 in magnitude read back unchanged
     * through getAssetAmount.
     */
    public void setAssetAmount(int assetAmount) {
        this.assetAmount = assetAmount;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public void setSpareTime(long spareTime) {
        this.spareTime = spareTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Leaves out the local start, spare and current times and the active flag; playDuration is
        // the only local field printed.
        return "Offer{" +
                "mId=" + id +
                ", mName='" + name + '\'' +
                ", mCategory='" + category + '\'' +
                ", mAssetAmount='" + assetAmount + '\'' +
                ", mMaterial=" + material +
                ", mClickUrl='" + clickUrl + '\'' +
                ", mDeeplinkUrl='" + deeplinkUrl + '\'' +
                ", mClickTrackingUrl=" + clickTrackingUrls +
                ", mImpTrackingUrl=" + impTrackingUrls +
                ", mStatus='" + status + '\'' +
                ", mCompleteTime=" + completeTime +
                ", mAssetTime=" + assetTime +
                ", mCondition=" + condition +
                ", mPlayDuration=" + playDuration +
                ", mAdvertiser=" + advertiser +
                ", mCustomConfig=" + customConfig +
                '}';
    }

    /**
     * Completion requirement of the offer; duration is 0 when the key is absent.
     */
    public static class Condition implements Serializable {

        @SerializedName("duration_ms")
        private long duration;

        /**
         * 获取条件时间
         */
        public long getDuration() {
            return duration;
        }

        @Override
        public String toString() {
            return "Condition{" +
                    "mDuration=" + duration +
                    '}';
        }
    }

    /**
     * Shape of the JSON stored in customConfig. Only retentionTime is mapped, and Gson ignores any
     * other keys in that text.
     */
    public static class CustomConfig implements Serializable {

        @SerializedName("retentionTime")
        private int retentionTime;

        /**
         * 获取留存时间
         */
        public int getRetentionTime() {
            return retentionTime;
        }

        @Override
        public String toString() {
            return "CustomConfig{" +
                    "mRetentionTime=" + retentionTime +
                    '}';
        }
    }


    public static class Material implements Serializable {

        @SerializedName("id")
        private String id;

        @SerializedName("text")
        private String text;

        @SerializedName("title")
        private String title;

        /**
         * 获取当前物料ID
         */
        public String getId() {
            return id;
        }

        /**
         * 获取当前物料的描述
         */
        public String getText() {
            // Text and title are normalized to "" so they can be shown directly; id is returned as
            // parsed and may be null.
            return text == null ? "" : text;
        }

        /**
         * 获取当前物料的标题
         */
        public String getTitle() {
            return title == null ? "" : title;
        }
    }
}
