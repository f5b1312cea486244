/*
 * Writes TimerEntity rows into img_classify through RoomDatabase. One insertion adapter binds the
 * image id, the classify value and the update time, and insert runs it in a transaction and
 * returns the row id.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

import com.minovex.data.db.entities.TimerEntity;

public class ImgClassifyDaoImpl implements ImgClassifyDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfTimerEntity;

    public ImgClassifyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTimerEntity = new EntityInsertionAdapter<TimerEntity>(__db) {
            public String createQuery() {
                // OR REPLACE turns a conflicting row into a replacement rather than an error.
                return "INSERT OR REPLACE INTO `img_classify`(`img_id`,`classify`,`update_time`) VALUES (?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, TimerEntity value) {
                if(value.getImgId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getImgId());
                }

                stmt.bindLong(2, value.getClassify());
                stmt.bindLong(3, value.getUpdateTime());
            }
        };
    }

    /**
     * The returned value is the SQLite row id of the row written, taken from insertAndReturnId.
     * The transaction commits only if that call returns normally.
     */
    public long insert(TimerEntity entity) {
        this.__db.beginTransaction();

        long rowId;
        try {
            long _result = this.__insertionAdapterOfTimerEntity.insertAndReturnId(entity);
            this.__db.setTransactionSuccessful();
            rowId = _result;
        } finally {
            this.__db.endTransaction();
        }

        return rowId;
    }
}
