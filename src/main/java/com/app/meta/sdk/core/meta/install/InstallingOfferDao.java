/*
 * Room DAO for the InstallingOffer table; InstallingOfferDaoImpl is its implementation.
 */
package com.app.meta.sdk.core.meta.install;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface InstallingOfferDao {

    /**
     * REPLACE overwrites a row whose id already exists; an offer with id 0 is inserted under a
     * newly generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(InstallOffer... offers);

    /**
     * Rows are matched by the primary key id, so an offer never read from the table (id 0) deletes
     * nothing.
     */
    @Delete
    void delete(InstallOffer... offers);

    @Query("SELECT * FROM InstallingOffer")
    List<InstallOffer> getAll();
}
