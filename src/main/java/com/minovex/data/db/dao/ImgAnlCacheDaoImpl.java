/*
 * Stores and reads rows of img_anl_cache through RoomDatabase; each row is an id with two integer
 * states. insert upserts one ProgressEntity inside its own transaction. getById maps every row
 * matching the id back into ProgressEntity objects.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.minovex.data.db.entities.ProgressEntity;

import java.util.ArrayList;
import java.util.List;

public class ImgAnlCacheDaoImpl implements ImgAnlCacheDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfProgressEntity;

    public ImgAnlCacheDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfProgressEntity = new EntityInsertionAdapter<ProgressEntity>(__db) {
            public String createQuery() {
                // OR REPLACE turns a unique-constraint conflict into deleting the old row and
                // inserting this one, so a repeated insert does not fail.
                return "INSERT OR REPLACE INTO `img_anl_cache`(`id`,`show_state`,`finish_state`) VALUES (?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, ProgressEntity value) {
                if(value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                // Both states are bound as longs here and read back with getInt in getById.
                stmt.bindLong(2, value.getShowState());
                stmt.bindLong(3, value.getFinishState());
            }
        };
    }

    /**
     * Wraps the single-row insert in a transaction, so it commits only if the adapter call returns
     * normally.
     */
    public void insert(ProgressEntity progressEntities) {
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfProgressEntity.insert(progressEntities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public List<ProgressEntity> getById(String id) {
        // Returns a list rather than one entity, holding every row whose id matches; it is empty
        // when nothing matches.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from img_anl_cache where id=?", 1);
        byte _argIndex = 1;
        // A null id is bound as NULL, and id=NULL is never true in SQL, so a null argument returns
        // an empty list.
        if(id == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, id);
        }

        Cursor _cursor = this.__db.query(_sql);

        List items;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfShowState = _cursor.getColumnIndexOrThrow("show_state");
            int _cursorIndexOfFinishState = _cursor.getColumnIndexOrThrow("finish_state");
            List<ProgressEntity> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                ProgressEntity _item = new ProgressEntity();
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setShowState(_cursor.getInt(_cursorIndexOfShowState));
                _item.setFinishState(_cursor.getInt(_cursorIndexOfFinishState));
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
