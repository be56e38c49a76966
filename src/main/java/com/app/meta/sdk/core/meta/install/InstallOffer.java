/*
 * Room entity for one offer whose app the user is expected to install, stored in the
 * InstallingOffer table. Two offers are the same when offer id and package name match.
 */
package com.app.meta.sdk.core.meta.install;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.ArrayList;
import java.util.Objects;

/**
 * equals and hashCode use only offerId and packageName, never the generated id, so an offer read
 * back from the table and one built fresh for the same offer and package compare equal in lists
 * and sets.
 */
@Entity(tableName = "InstallingOffer")
public class InstallOffer {

    /**
     * 0 until the database assigns an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "offer_wall_id")
    public String offerWallId;

    @ColumnInfo(name = "offer_id")
    public long offerId;

    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "advertise_id")
    public long advertiserId;

    /**
     * ListConverter stores the list as JSON text; a null list is written as NULL and reads back as
     * an empty list, not null.
     */
    @ColumnInfo(name = "event_track")
    @TypeConverters(ListConverter.class)
    public ArrayList<String> eventTrackUrls;

    @ColumnInfo(name = "rt_id")
    public String rtId;

    /** @see com.app.meta.sdk.api.offerwall.MetaAdvertiser.AppStoreType */
    @ColumnInfo(name = "ast")
    public int ast;

    /**
     * id stays 0 and offerWallId null here; Room can build rows through this constructor because
     * its parameter names match fields, then sets id and offerWallId directly.
     */
    public InstallOffer(long offerId, String packageName, long advertiserId, ArrayList<String> eventTrackUrls, String rtId, int ast) {
        this.offerId = offerId;
        this.packageName = packageName;
        this.advertiserId = advertiserId;
        this.eventTrackUrls = eventTrackUrls;
        this.rtId = rtId;
        this.ast = ast;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstallOffer that = (InstallOffer) o;
        // For example, offer 12 for package "com.example.game" equals another offer 12 for that
        // package even when advertiserId, rtId, ast or id differ.
        return offerId == that.offerId && Objects.equals(packageName, that.packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal offers always share a hash.
        return Objects.hash(offerId, packageName);
    }

    @Override
    public String toString() {
        return "InstallOffer{" +
                "id=" + id +
                ", offerWallId='" + offerWallId + '\'' +
                ", offerId=" + offerId +
                ", packageName='" + packageName + '\'' +
                ", advertiserId=" + advertiserId +
                ", eventTrackUrls=" + eventTrackUrls +
                ", rtId='" + rtId + '\'' +
                ", ast=" + ast +
                '}';
    }
}
