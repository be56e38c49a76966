/*
 * Value object for one tracked duration offer, holding advertiser id, offer id, package, usage
 * window start and required foreground duration. Only the two times can change, through setTimes.
 */
package com.app.meta.sdk.offer.duration;

import java.util.Objects;

public class DurationOffer {

    private final long mAdvertiserId;

    private final long mOfferId;

    private final String mPackageName;

    private long mStartTime;

    private long mDuration;

    public DurationOffer(long advertiserId, long offerId, String packageName, long startTime, long duration) {
        mAdvertiserId = advertiserId;
        mOfferId = offerId;
        mPackageName = packageName;
        setTimes(startTime, duration);
    }

    /**
     * Updates the window in place; prepareOffer uses this to refresh an entry already in its list
     * instead of adding a second one.
     */
    public void setTimes(long startTime, long duration) {
        mStartTime = startTime;
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getAdvertiserId() {
        return mAdvertiserId;
    }

    public long getOfferId() {
        return mOfferId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DurationOffer)) {
            return false;
        }
        DurationOffer that = (DurationOffer) o;
        // Equality uses offer id and package name only, so removeAll in checkOffers matches
        // entries whatever their times or advertiser id.
        return mOfferId == that.mOfferId && Objects.equals(mPackageName, that.mPackageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals; the mutable times stay out, so setTimes never
        // changes the hash.
        return Objects.hash(mOfferId, mPackageName);
    }

    @Override
    public String toString() {
        return "DurationOffer{" +
                "mAdvertiserId=" + mAdvertiserId +
                ", mOfferId=" + mOfferId +
                ", mPackageName='" + mPackageName + '\'' +
                ", mStartTime=" + mStartTime +
                ", mDuration=" + mDuration +
                '}';
    }
}
