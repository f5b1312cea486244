/*
 * Implements the bonus-image DAO on RoomDatabase with explicit SQL. Two insertion adapters upsert
 * into bonus_imgs and bonus_linkid, two shared delete statements empty those tables, and three
 * queries map cursor rows back to entities. Each write runs in its own beginTransaction,
 * setTransactionSuccessful, endTransaction bracket, so an exception partway through a list rolls
 * the whole call back. Each read closes its cursor and releases its pooled query in finally.
 * getBonusImgs joins bonus_imgs to COLOR_IMGS, so an image listed in bonus_imgs but missing from
 * COLOR_IMGS is not returned.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.KeyTimeEntity;
import com.minovex.data.db.entities.NameEntity;

import java.util.ArrayList;
import java.util.List;

public class BonusImgDaoImpl implements BonusImgDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfKeyTimeEntity;
    private final EntityInsertionAdapter __insertionAdapterOfNameEntity;
    /**
     * A shared statement is compiled once and reused across calls. Each use must acquire() it and
     * later release() it so that the next caller can take the same statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllLinkIds;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllImgs_1;
    public BonusImgDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // OR REPLACE makes a row that conflicts on a unique constraint get deleted and replaced
        // instead of aborting. Re-sending a list that is already stored therefore does not fail
        // the transaction.
        this.__insertionAdapterOfKeyTimeEntity = new EntityInsertionAdapter<KeyTimeEntity>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `bonus_imgs`(`img_id`,`sort`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, KeyTimeEntity value) {
                // A null id is bound as SQL NULL explicitly because bindString rejects a null
                // value with an exception.
                if(value.getImgId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getImgId());
                }

                // The sort value is the key that getBonusImgs, getTopBonusImgs and getAllBonusImgs
                // order by, highest first.
                stmt.bindLong(2, value.getSort());
            }
        };
        this.__insertionAdapterOfNameEntity = new EntityInsertionAdapter<NameEntity>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `bonus_linkid`(`link_id`) VALUES (?)";
            }

            public void bind(SupportSQLiteStatement stmt, NameEntity value) {
                if(value.getLinkId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLinkId());
                }

            }
        };
        this.__preparedStmtOfDeleteAllLinkIds = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The always-true 1=1 condition makes the delete match every row; the bonus_imgs
                // delete below uses the same pattern.
                return "delete from bonus_linkid where 1=1";
            }
        };
        this.__preparedStmtOfDeleteAllImgs_1 = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "delete from bonus_imgs where 1=1";
            }
        };
    }

    /**
     * Inserts every entity in one transaction. The adapter binds and executes its statement once
     * per element, and an empty list commits with no change.
     */
    public void insertImgs(List<KeyTimeEntity> imgs) {
        this.__db.beginTransaction();

        try {
            // The Iterable cast selects the adapter's batch insert overload.
            this.__insertionAdapterOfKeyTimeEntity.insert((Iterable) imgs);
            this.__db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise every
            // insert already made in this call is rolled back.
            this.__db.endTransaction();
        }

    }

    /**
     * Uses the same transaction pattern as insertImgs, writing to bonus_linkid.
     */
    public void insertLinkIds(List<NameEntity> linkIds) {
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfNameEntity.insert((Iterable) linkIds);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public int deleteAllLinkIds() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns to the shared slot even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllLinkIds.acquire();
        this.__db.beginTransaction();

        int count;
        try {
            // executeUpdateDelete returns the number of rows removed, so an already empty table
            // yields 0.
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            count = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllLinkIds.release(_stmt);
        }

        return count;
    }

    /**
     * Mirrors deleteAllLinkIds for the bonus_imgs table.
     */
    public int deleteAllImgs() {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllImgs_1.acquire();
        this.__db.beginTransaction();

        int count;
        try {
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            count = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllImgs_1.release(_stmt);
        }

        return count;
    }

    public List<ImgEntity> getBonusImgs(int offset, int size) {
        // In SQLite, LIMIT ?,? means offset first, then count. With offset 20 and size 10 the call
        // returns the 21st to 30th images by descending sort, or fewer near the end. Only eight
        // COLOR_IMGS columns are selected, so any other ImgEntity field keeps the value the
        // no-argument constructor gives it.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select COLOR_IMGS.id, png, pdf, region, publish, day, access, type from COLOR_IMGS inner join bonus_imgs on COLOR_IMGS.id=bonus_imgs.img_id order by bonus_imgs.sort desc limit ?,?", 2);
        int _argIndex = 1;
        _sql.bindLong(_argIndex, offset);
        _argIndex = 2;
        _sql.bindLong(_argIndex, size);
        Cursor _cursor = this.__db.query(_sql);

        List items;
        try {
            // Column positions are resolved once, by name, before the loop; getColumnIndexOrThrow
            // throws if a selected column is absent.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPng = _cursor.getColumnIndexOrThrow("png");
            int _cursorIndexOfPdf = _cursor.getColumnIndexOrThrow("pdf");
            int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            int _cursorIndexOfPublish = _cursor.getColumnIndexOrThrow("publish");
            int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
            int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            // The list is sized to the cursor's row count up front.
            List<ImgEntity> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                ImgEntity _item = new ImgEntity();
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setPng(_cursor.getString(_cursorIndexOfPng));
                _item.setPdf(_cursor.getString(_cursorIndexOfPdf));
                _item.setRegion(_cursor.getString(_cursorIndexOfRegion));
                long _tmp = _cursor.getLong(_cursorIndexOfPublish);
                _item.setPublish(_tmp);
                int _tmp_1 = _cursor.getInt(_cursorIndexOfDay);
                _item.setDay(_tmp_1);
                int _tmp_3 = _cursor.getInt(_cursorIndexOfAccess);
                _item.setAccess(_tmp_3);
                _item.setType( _cursor.getString(_cursorIndexOfType));
                _result.add(_item);
            }

            items = _result;
        } finally {
            _cursor.close();
            _sql.release();
        }

        return items;
    }

    public List<String> getLinkIds() {
        // DISTINCT collapses any repeated link_id values into one entry. The single selected
        // column is read by position 0 instead of by name.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select distinct link_id from bonus_linkid", 0);
        Cursor _cursor = this.__db.query(_sql);

        List linkIds;
        try {
            List<String> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }

            linkIds = _result;
        } finally {
            _cursor.close();
            _sql.release();
        }

        return linkIds;
    }

    public List<KeyTimeEntity> getTopBonusImgs() {
        // LIMIT 0,1 keeps at most the row with the highest sort, so the list has zero or one
        // element and an empty table gives an empty list. Among equal sort values, the query does
        // not fix which row SQLite picks.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from bonus_imgs order by sort desc limit 0,1", 0);
        Cursor _cursor = this.__db.query(_sql);

        List items;
        try {
            int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
            int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
            List<KeyTimeEntity> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                KeyTimeEntity _item = new KeyTimeEntity();
                _item.setImgId(_cursor.getString(_cursorIndexOfImgId));
                long _tmp = _cursor.getLong(_cursorIndexOfSort);
                _item.setSort(_tmp);
                _result.add(_item);
            }

            items = _result;
        } finally {
            _cursor.close();
            _sql.release();
        }

        return items;
    }

    public List<KeyTimeEntity> getAllBonusImgs() {
        // Uses the same row mapping as getTopBonusImgs but has no limit, so it returns every
        // stored row, highest sort first.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from bonus_imgs order by sort desc", 0);
        Cursor _cursor = this.__db.query(_sql);

        List items;
        try {
            int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
            int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
            List<KeyTimeEntity> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                KeyTimeEntity _item = new KeyTimeEntity();
                _item.setImgId(_cursor.getString(_cursorIndexOfImgId));
                long _tmp = _cursor.getLong(_cursorIndexOfSort);
                _item.setSort(_tmp);
                _result.add(_item);
            }

            items = _result;
        } finally {
            _cursor.close();
            _sql.release();
        }

        return items;
    }
}
