/*
 * MetaDataBase's implementation, written by hand the way Room's annotation processor writes it:
 * the open helper creates and validates the InstallingOffer table, and installingOfferDao hands
 * out the one InstallingOfferDaoImpl.
 */
package com.app.meta.sdk.core.meta.install;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MetaDataBase_Impl extends MetaDataBase {

    /**
     * Column names, types and NOT NULL flags here must agree with InstallOffer's annotations and
     * with the expected table in onValidateSchema, or opening the database fails validation.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `InstallingOffer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `offer_wall_id` TEXT, `offer_id` INTEGER NOT NULL, `package_name` TEXT, `advertise_id` INTEGER NOT NULL, `event_track` TEXT, `rt_id` TEXT, `ast` INTEGER NOT NULL)";
    /**
     * MD5 of CREATE_TABLE; Room keeps it in room_master_table and refuses a file made for another
     * schema.
     */
    private static final String IDENTITY_HASH = "21f80021a0b639cd4b43dd3d544807e7";

    /**
     * Created on first use by installingOfferDao; volatile so the unsynchronized first check sees
     * a fully built instance.
     */
    private volatile InstallingOfferDao installingOfferDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 must match the @Database version; RoomOpenHelper checks it and IDENTITY_HASH
        // against what the file already holds before deciding to create, migrate or validate.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Runs only when the file is first created; the hash goes under the fixed row id
                // that Room reads it back from on later opens.
                db.execSQL(CREATE_TABLE);
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Called for destructive migration; only the entity table is dropped, and
                // callbacks registered on the builder are told after the drop.
                db.execSQL("DROP TABLE IF EXISTS `InstallingOffer`");
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Builder callbacks run after createAllTables has made the tables.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase and the invalidation tracker must be set up before the callbacks run,
                // so a callback may already query through Room.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected columns: only id has primary-key position 1, and the columns mapped
                // from primitive fields (id, offer_id, advertise_id, ast) are NOT NULL.
                final HashMap<String, TableInfo.Column> columns = new HashMap<>(8);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("offer_wall_id", new TableInfo.Column("offer_wall_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("offer_id", new TableInfo.Column("offer_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("advertise_id", new TableInfo.Column("advertise_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("event_track", new TableInfo.Column("event_track", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("rt_id", new TableInfo.Column("rt_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("ast", new TableInfo.Column("ast", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo expected = new TableInfo("InstallingOffer", columns,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo existing = TableInfo.read(db, "InstallingOffer");
                // A mismatch, say a missing ast column, returns false with both table
                // descriptions, and RoomOpenHelper then fails the open with an
                // IllegalStateException carrying this text.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "InstallingOffer(com.app.meta.sdk.core.meta.install.InstallOffer).\n"
                            + " Expected:\n" + expected + "\n"
                            + " Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // The name comes from the builder ("meta_sdk.db" in MetaDataBase.getInstance), and the
        // factory is the one set on the builder, the framework SQLite helper by default.
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only InstallingOffer is tracked; there are no views or shadow tables.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0), "InstallingOffer");
    }

    @Override
    public void clearAllTables() {
        // Must run off the main thread; rows are deleted inside a transaction, and only after it
        // ends is the WAL checkpointed and VACUUM run, skipped when an outer transaction is still
        // open because VACUUM cannot run inside one.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `InstallingOffer`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InstallingOfferDao installingOfferDao() {
        // Double-checked: the fast path reads the volatile field without a lock, and the locked
        // recheck stops two threads from each building a DAO.
        if (installingOfferDao != null) {
            return installingOfferDao;
        }
        synchronized (this) {
            if (installingOfferDao == null) {
                installingOfferDao = new InstallingOfferDaoImpl(this);
            }
            return installingOfferDao;
        }
    }
}
