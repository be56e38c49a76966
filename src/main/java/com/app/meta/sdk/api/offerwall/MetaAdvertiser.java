/*
 * Offer-wall advertiser that Gson reads from server JSON; it is also Serializable. It holds
 * display fields, impression, click and event tracking URLs, and a list of offers. From that list
 * it derives the install-category offer, the remaining visible offers and the asset totals. The
 * install offer and click URL are cached on first successful lookup and never refreshed, so the
 * offer list should not change after those getters run. equals and hashCode use only the
 * advertiser id.
 */
package com.app.meta.sdk.api.offerwall;

import android.content.Context;
import android.text.TextUtils;

import com.app.meta.sdk.internal.util.PackageUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class MetaAdvertiser implements Serializable {

    /** @see AppStoreType */
    @SerializedName("ast")
    private int appStoreType;

    /**
     * The only field used for equals and hashCode.
     */
    @SerializedName("advertiser_id")
    private long advertiserId;

    @SerializedName("advertiser_name")
    private String advertiserName;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("material")
    private Material material;

    /** @see Status */
    @SerializedName("status")
    private String status;

    /**
     * Kept as a float but truncated by getTotalAssetAmount, so 12.9 counts as 12.
     */
    @SerializedName("total_asset")
    private float totalAsset;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("rt_id")
    private String requestTrackingId;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("tracking_url_imp")
    private ArrayList<String> impTrackingUrls;

    @SerializedName("tracking_url_click")
    private ArrayList<String> clickTrackingUrls;

    @SerializedName("tracking_url_event")
    private ArrayList<String> eventTrackingUrls;

    @SerializedName("offers")
    private ArrayList<MetaOffer> offers;

    /**
     * Cache for getInstallOffer with no SerializedName; while it is null the offer list is
     * searched again on every call.
     */
    private MetaOffer installOffer;

    /**
     * Cache for getClickUrl; it starts empty so the first call searches the offers.
     */
    private String clickUrl = "";

    /**
     * Returns a shallow copy, so callers can remove items without touching the parsed list; a null
     * list gives an empty one.
     */
    private ArrayList<MetaOffer> copyOffers() {
        final ArrayList<MetaOffer> offers = this.offers;
        return offers != null
                ? new ArrayList<>(offers)
                : new ArrayList<MetaOffer>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so an instance of a subclass never equals a
        // MetaAdvertiser, even with the same id.
        if (o == null || MetaAdvertiser.class != o.getClass()) return false;

        MetaAdvertiser that = (MetaAdvertiser) o;
        return advertiserId == that.advertiserId;
    }

    /**
     * Returns the first offer in list order whose isActive() is true, or null when the list is
     * absent, empty or has none.
     */
    public MetaOffer getActiveOffer() {
        final ArrayList<MetaOffer> offers = this.offers;
        if (offers == null || offers.isEmpty()) {
            return null;
        }

        for (MetaOffer offer : offers) {
            if (offer.isActive()) {
                return offer;
            }
        }

        return null;
    }

    public int getAppStoreType() {
        return appStoreType;
    }

    public ArrayList<String> getClickTrackingUrlList() {
        return clickTrackingUrls;
    }

    public String getClickUrl() {
        // A non-empty URL, once found, is kept; an empty result leaves the cache empty, so later
        // calls search again.
        if (!TextUtils.isEmpty(clickUrl)) {
            return clickUrl;
        }

        List<MetaOffer> offers = copyOffers();
        if (!offers.isEmpty()) {
            // The first offer with a non-empty click URL wins: offers with "" and "u2" give "u2".
            for (MetaOffer offer : offers) {
                if (offer != null && !TextUtils.isEmpty(offer.getClickUrl())) {
                    clickUrl = offer.getClickUrl();
                    break;
                }
            }
        }
        return clickUrl;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getEventTrackingUrlList() {
        return eventTrackingUrls;
    }

    /**
     * Adds up the amounts of finished offers that are not install-category; an offer that throws
     * NumberFormatException is skipped and the rest still count.
     */
    public int getFinishedAssetAmount() {
        int amount = 0;
        for (MetaOffer offer : copyOffers()) {
            try {
                if (offer.isFinishedStatus() && !offer.isInstallCategory()) {
                    amount += offer.getAssetAmount();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return amount;
    }

    public String getFinishedAssetAmountString() {
        // Uses the default locale's grouping, so 12345 shows as "12,345" under an English locale.
        return NumberFormat.getInstance(Locale.getDefault()).format(getFinishedAssetAmount());
    }

    public String getIconUrl() {
        // Trimmed and never null; a missing icon URL gives "".
        return iconUrl != null ? iconUrl.trim() : "";
    }

    public long getId() {
        return advertiserId;
    }

    public ArrayList<String> getImpTrackingUrlList() {
        return impTrackingUrls;
    }

    public MetaOffer getInstallOffer() {
        if (installOffer != null) {
            return installOffer;
        }

        List<MetaOffer> offers = copyOffers();
        if (!offers.isEmpty()) {
            for (MetaOffer offer : offers) {
                // There is no break, so when several offers are install-category the last one in
                // list order is cached.
                if (offer.isInstallCategory()) {
                    installOffer = offer;
                }
            }
        }
        return installOffer;
    }

    public Material getMaterial() {
        // Never null; a missing material gives a new empty Material whose URLs read as "".
        return material != null ? material : new Material();
    }

    public String getName() {
        // The title wins when it is non-empty; otherwise advertiserName is returned, which may be
        // null.
        return !TextUtils.isEmpty(title) ? title : advertiserName;
    }

    public MetaOffer getOffer(long offerId) {
        final ArrayList<MetaOffer> offers = this.offers;
        if (offers == null || offers.isEmpty()) {
            return null;
        }

        for (MetaOffer offer : offers) {
            // Null entries are skipped and the first matching id wins.
            if (offer != null && offer.getId() == offerId) {
                return offer;
            }
        }
        return null;
    }

    /**
     * The visible offers: a copy of the list without the install offer.
     */
    public ArrayList<MetaOffer> getOfferList() {
        List<MetaOffer> offers = copyOffers();
        MetaOffer installOffer = getInstallOffer();
        if (installOffer != null) {
            // List.remove matches by MetaOffer.equals and drops only the first match.
            offers.remove(installOffer);
        }
        // The cast holds because copyOffers always builds an ArrayList.
        return (ArrayList<MetaOffer>) offers;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRequestTrackingId() {
        return requestTrackingId;
    }

    /** @see Status */
    public String getStatus() {
        return status;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public int getTotalAssetAmount() {
        // Leaves the install reward out of the total: totalAsset 150.0 with an install offer worth
        // 50 gives 100.
        int amount = (int) totalAsset;
        MetaOffer installOffer = getInstallOffer();
        return installOffer != null ? amount - installOffer.getAssetAmount() : amount;
    }

    public String getTotalAssetAmountString() {
        return NumberFormat.getInstance(Locale.getDefault()).format(getTotalAssetAmount());
    }

    public boolean hasActiveOffer() {
        return getActiveOffer() != null;
    }

    public boolean hasInstalled(Context context) {
        return PackageUtil.isAppInstalled(context, packageName);
    }

    @Override
    public int hashCode() {
        // Folds the long id the same way Long.hashCode does, matching equals on advertiserId.
        return (int) (advertiserId ^ (advertiserId >>> 32));
    }

    public boolean isFinishedStatus() {
        // The constant is on the left, so a null status gives false instead of throwing.
        return Status.Finished.equals(status);
    }

    public boolean isInitStatus() {
        return Status.Init.equals(status);
    }

    public boolean isOfflineStore() {
        return isOfflineStore(appStoreType);
    }

    public boolean isOnGoingStatus() {
        return Status.OnGoing.equals(status);
    }

    public void setRequestTrackingId(String requestTrackingId) {
        this.requestTrackingId = requestTrackingId;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public interface AppStoreType {

        int GooglePlay = 1;

        int Offline = 2;
    }

    public static boolean isOfflineStore(int appStoreType) {
        // Only 2 counts as offline; GooglePlay (1), the unset default 0 and unknown values do not.
        return appStoreType == AppStoreType.Offline;
    }

    public static class Material implements Serializable {

        @SerializedName("id")
        private String id;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("video_url")
        private String videoUrl;

        public String getImageUrl() {
            // Trimmed and never null; a missing URL gives "".
            return imageUrl != null ? imageUrl.trim() : "";
        }

        public String getVideoUrl() {
            return videoUrl != null ? videoUrl.trim() : "";
        }

        @Override
        public String toString() {
            return "Material{" +
                    "mId='" + id + '\'' +
                    ", mImageUrl='" + imageUrl + '\'' +
                    ", mVideoUrl='" + videoUrl + '\'' +
                    '}';
        }
    }

    /**
     * Status strings as the server sends them; comparisons are case-sensitive, so "Finished"
     * matches none of them.
     */
    public interface Status {
        String Init = "init";
        String OnGoing = "ongoing";
        String Finished = "finished";
    }
}
