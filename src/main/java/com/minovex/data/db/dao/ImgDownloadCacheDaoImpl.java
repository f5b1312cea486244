/*
 * Keeps one row of three strings (origin, region and colored) per image id in img_download_cache
 * through RoomDatabase. insert adds a row with OR IGNORE, so once a row exists its values change
 * only through updateOrigin, updateRegion or updateColored, each of which rewrites a single
 * column. Every write runs in its own transaction, using a shared statement acquired before it and
 * released in finally. getById reads back the first matching row, or null if none matches. Updates
 * and deletes return affected-row counts, which let a caller tell whether the id was present.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.entities.ImgUrlsEntity;

public class ImgDownloadCacheDaoImpl implements ImgDownloadCacheDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfImgUrlsEntity;
    private final SharedSQLiteStatement __preparedStmtOfUpdateOrigin;
    private final SharedSQLiteStatement __preparedStmtOfUpdateRegion;
    private final SharedSQLiteStatement __preparedStmtOfUpdateColored;
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public ImgDownloadCacheDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfImgUrlsEntity = new EntityInsertionAdapter<ImgUrlsEntity>(__db) {
            public String createQuery() {
                // OR IGNORE drops a row that conflicts on a unique constraint without error and
                // leaves the stored row unchanged. This differs from the OR REPLACE used by the
                // other DAOs here: a repeated insert returns normally but writes nothing.
                return "INSERT OR IGNORE INTO `img_download_cache`(`img_id`,`origin`,`region`,`colored`) VALUES (?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, ImgUrlsEntity value) {
                if(value.getImgId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getImgId());
                }

                if(value.getOrigin() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getOrigin());
                }

                if(value.getRegion() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRegion());
                }

                if(value.getColored() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getColored());
                }

            }
        };
        this.__preparedStmtOfUpdateOrigin = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "update img_download_cache set origin=? where img_id=?";
            }
        };
        this.__preparedStmtOfUpdateRegion = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "update img_download_cache set region=? where img_id=?";
            }
        };
        this.__preparedStmtOfUpdateColored = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "update img_download_cache set colored=? where img_id=?";
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "delete from img_download_cache where img_id=?";
            }
        };
    }

    /**
     * Wraps the single insert in a transaction. Because of OR IGNORE, this returns normally even
     * when nothing was written.
     */
    public void insert(ImgUrlsEntity imgUrls) {
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfImgUrlsEntity.insert(imgUrls);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * The SQL places the new value first and the id second (set origin=? where img_id=?), so
     * origin is bound at index 1 and imgId at index 2. Swapping them would update the wrong row or
     * none.
     */
    public int updateOrigin(String imgId, String origin) {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateOrigin.acquire();
        this.__db.beginTransaction();

        int count;
        try {
            byte _argIndex = 1;
            // A null origin is bound as SQL NULL, which clears the stored column.
            if(origin == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, origin);
            }

            _argIndex = 2;
            // A null imgId never matches, because img_id=NULL is never true, so the call then
            // returns 0.
            if(imgId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, imgId);
            }

            // The count is the number of rows changed. It is 0 when no row has this id, which lets
            // a caller fall back to insert.
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            count = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateOrigin.release(_stmt);
        }

        return count;
    }

    /**
     * Uses the same binding order and null handling as updateOrigin, writing the region column.
     */
    public int updateRegion(String imgId, String region) {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateRegion.acquire();
        this.__db.beginTransaction();

        int count;
        try {
            byte _argIndex = 1;
            if(region == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, region);
            }

            _argIndex = 2;
            if(imgId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, imgId);
            }

            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            count = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateRegion.release(_stmt);
        }

        return count;
    }

    /**
     * Uses the same binding order and null handling as updateOrigin, writing the colored column.
     */
    public int updateColored(String imgId, String colored) {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateColored.acquire();
        this.__db.beginTransaction();

        int count;
        try {
            byte _argIndex = 1;
            if(colored == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, colored);
            }

            _argIndex = 2;
            if(imgId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, imgId);
            }

            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            count = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateColored.release(_stmt);
        }

        return count;
    }

    /**
     * Removes the row for imgId and returns how many rows were deleted, which is 0 when none
     * matched or imgId is null.
     */
    public int deleteById(String imgId) {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteById.acquire();
        this.__db.beginTransaction();

        int count;
        try {
            byte _argIndex = 1;
            if(imgId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, imgId);
            }

            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            count = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteById.release(_stmt);
        }

        return count;
    }

    public ImgUrlsEntity getById(String id) {
        // Reads at most one row. moveToFirst takes the first match, and null is returned when
        // there is none, which includes a null id.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from img_download_cache where img_id=?", 1);
        byte _argIndex = 1;
        if(id == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, id);
        }

        Cursor _cursor = this.__db.query(_sql);

        ImgUrlsEntity entity;
        try {
            // Column indexes are looked up by name because the query selects *.
            int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
            int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("origin");
            int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            int _cursorIndexOfColored = _cursor.getColumnIndexOrThrow("colored");
            ImgUrlsEntity _result;
            if(_cursor.moveToFirst()) {
                _result = new ImgUrlsEntity();
                _result.setImgId(_cursor.getString(_cursorIndexOfImgId));
                _result.setOrigin(_cursor.getString(_cursorIndexOfOrigin));
                _result.setRegion(_cursor.getString(_cursorIndexOfRegion));
                _result.setColored(_cursor.getString(_cursorIndexOfColored));
            } else {
                _result = null;
            }

            entity = _result;
        } finally {
            _cursor.close();
            _sql.release();
        }

        return entity;
    }
}
