/*
 * Room data access for the InstallingOffer table: it inserts and deletes InstallOffer rows inside
 * a transaction and reads the whole table back into objects. Each write goes through a
 * prepared-statement adapter built once in the constructor, which binds the entity's fields in the
 * order of its column list. The event tracking URL list is stored as JSON text through
 * ListConverter in both directions. Nothing here switches threads; InstallOfferRepository runs the
 * writes on its own executor.
 */
package com.app.meta.sdk.core.meta.install;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InstallingOfferDaoImpl implements InstallingOfferDao {
    private final RoomDatabase database;
    /**
     * Reused for every insert; binds all eight columns in the order of the INSERT column list.
     */
    private final EntityInsertionAdapter<InstallOffer> insertionAdapter;
    /**
     * Deletes by primary key only, so the other fields of the passed offer have no effect.
     */
    private final EntityDeletionOrUpdateAdapter<InstallOffer> deletionAdapter;

    public InstallingOfferDaoImpl(RoomDatabase __db) {
        super();
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<InstallOffer>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds an id of 0 as NULL so the database assigns the id, while any
                // other id, through OR REPLACE, overwrites the row that already has that id.
                return "INSERT OR REPLACE INTO `InstallingOffer` (`id`,`offer_wall_id`,`offer_id`,`package_name`,`advertise_id`,`event_track`,`rt_id`,`ast`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InstallOffer value) {
                // Parameter indexes follow the column list, from 1 for id to 8 for ast; changing
                // the order on one side without the other stores values in the wrong columns.
                stmt.bindLong(1, value.id);
                // Nullable strings get an explicit bindNull because bindString on Android rejects
                // null.
                if (value.offerWallId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.offerWallId);
                }
                stmt.bindLong(3, value.offerId);
                if (value.packageName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.packageName);
                }
                stmt.bindLong(5, value.advertiserId);
                // The list becomes one JSON string; a null result from ListConverter is stored as
                // SQL NULL.
                String _tmp = ListConverter.toJson(value.eventTrackUrls);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                if (value.rtId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.rtId);
                }
                stmt.bindLong(8, value.ast);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<InstallOffer>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `InstallingOffer` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InstallOffer value) {
                stmt.bindLong(1, value.id);
            }
        };
        new EntityDeletionOrUpdateAdapter<InstallOffer>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `InstallingOffer` SET `id` = ?,`offer_wall_id` = ?,`offer_id` = ?,`package_name` = ?,`advertise_id` = ?,`event_track` = ?,`rt_id` = ?,`ast` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InstallOffer value) {
                stmt.bindLong(1, value.id);
                if (value.offerWallId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.offerWallId);
                }
                stmt.bindLong(3, value.offerId);
                if (value.packageName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.packageName);
                }
                stmt.bindLong(5, value.advertiserId);
                String _tmp = ListConverter.toJson(value.eventTrackUrls);
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                if (value.rtId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.rtId);
                }
                stmt.bindLong(8, value.ast);
                stmt.bindLong(9, value.id);
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM InstallingOffer";
                return _query;
            }
        };
    }

    @Override
    public void delete(final InstallOffer... offers) {
        // Room's guard against running this blocking call inside a coroutine-suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple runs the delete once per offer; an id that no longer exists matches
            // no row and is not an error.
            this.deletionAdapter.handleMultiple(offers);
            // If any row throws, this line is skipped and endTransaction rolls back the whole
            // batch, so either every offer is deleted or none.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(final InstallOffer... offers) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Same all-or-nothing rule as delete; an empty array just commits an empty
            // transaction.
            this.insertionAdapter.insert(offers);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Room's hook listing the type converter classes this DAO needs; it is empty because
     * ListConverter is called directly.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public List<InstallOffer> getAll() {
        final String _sql = "SELECT * FROM InstallingOffer";
        // The query has no bound arguments; the pooled statement is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, and a missing column
            // throws instead of reading the wrong one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOfferWallId = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_wall_id");
            final int _cursorIndexOfOfferId = CursorUtil.getColumnIndexOrThrow(_cursor, "offer_id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfAdvertiserId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertise_id");
            final int _cursorIndexOfEventTrackUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "event_track");
            final int _cursorIndexOfRtId = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_id");
            final int _cursorIndexOfAst = CursorUtil.getColumnIndexOrThrow(_cursor, "ast");
            // Sized from the row count; an empty table gives an empty list, never null.
            final List<InstallOffer> _result = new ArrayList<InstallOffer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpOfferId;
                _tmpOfferId = _cursor.getLong(_cursorIndexOfOfferId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final long _tmpAdvertiserId;
                _tmpAdvertiserId = _cursor.getLong(_cursorIndexOfAdvertiserId);
                final ArrayList<String> _tmpEventTrackUrls;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfEventTrackUrls)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfEventTrackUrls);
                }
                // A NULL column is passed on as null, so what eventTrackUrls holds in that case is
                // decided by ListConverter.fromJson.
                _tmpEventTrackUrls = ListConverter.fromJson(_tmp);
                final String _tmpRtId;
                if (_cursor.isNull(_cursorIndexOfRtId)) {
                    _tmpRtId = null;
                } else {
                    _tmpRtId = _cursor.getString(_cursorIndexOfRtId);
                }
                final int _tmpAst;
                _tmpAst = _cursor.getInt(_cursorIndexOfAst);
                // The constructor takes six of the eight columns, so id and offerWallId are filled
                // in just below, before the item is added.
                final InstallOffer _item = new InstallOffer(_tmpOfferId, _tmpPackageName, _tmpAdvertiserId, _tmpEventTrackUrls, _tmpRtId, _tmpAst);
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfOfferWallId)) {
                    _item.offerWallId = null;
                } else {
                    _item.offerWallId = _cursor.getString(_cursorIndexOfOfferWallId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement here keeps them from leaking when a
            // column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
