/*
 * The SDK's Room database, holding the InstallingOffer table; one instance per process.
 * MetaDataBase_Impl is its implementation, which Room finds by name.
 */
package com.app.meta.sdk.core.meta.install;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {InstallOffer.class}, version = 1, exportSchema = false)
public abstract class MetaDataBase extends RoomDatabase {

    private static volatile MetaDataBase instance;

    public static MetaDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (MetaDataBase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MetaDataBase.class, "meta_sdk.db").build();
                }
            }
        }
        return instance;
    }

    public abstract InstallingOfferDao installingOfferDao();
}
