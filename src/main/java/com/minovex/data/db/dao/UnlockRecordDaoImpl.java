/*
 * Stores and reads unlock_record rows (img_id, update_time) through Room for the CacheEntityDao
 * interface. The two insertion adapters differ only in conflict policy. The single-record insert
 * uses OR REPLACE and overwrites a stored row, while the list insert uses OR IGNORE and keeps it.
 * Writes run inside a transaction that is ended in finally, and getById maps at most one row.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.entities.UnlockRecordEntity;

import java.util.List;

public class UnlockRecordDaoImpl implements CacheEntityDao {
  private final RoomDatabase __db;
  /**
   * Used by insert(UnlockRecordEntity): on a key clash the new img_id and update_time replace the
   * stored row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUnlockRecordEntity;
  /**
   * Used by insert(List): conflicting rows are skipped, so an existing record keeps its earlier
   * update_time.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUnlockRecordEntity_1;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByImgId;

  public UnlockRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnlockRecordEntity = new EntityInsertionAdapter<UnlockRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `unlock_record`(`img_id`,`update_time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnlockRecordEntity value) {
        // A null image id goes through bindNull because bindString does not take null; update_time
        // is a primitive and always binds as a number.
        if (value.getImgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImgId());
        }
        stmt.bindLong(2, value.getUpdateTime());
      }
    };
    this.__insertionAdapterOfUnlockRecordEntity_1 = new EntityInsertionAdapter<UnlockRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `unlock_record`(`img_id`,`update_time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnlockRecordEntity value) {
        if (value.getImgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImgId());
        }
        stmt.bindLong(2, value.getUpdateTime());
      }
    };
    this.__preparedStmtOfDeleteByImgId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from unlock_record where img_id=?";
      }
    };
  }

  @Override
  public long insert(UnlockRecordEntity record) {
    // The result is returned only after setTransactionSuccessful() succeeds, and endTransaction() runs in finally even when the insert
    // throws.
    this.__db.beginTransaction();
    try {
      long _result = this.__insertionAdapterOfUnlockRecordEntity.insertAndReturnId(record);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void insert(List<UnlockRecordEntity> record) {
    this.__db.beginTransaction();
    try {
      // All records go in under one transaction: if any insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every record of the list.
      this.__insertionAdapterOfUnlockRecordEntity_1.insert((Iterable) record);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int deleteById(String imgId) {
    // The statement is acquired before the transaction and released after endTransaction in
    // finally; the result is how many rows had that img_id, 0 on a miss.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByImgId.acquire();
    this.__db.beginTransaction();
    try {
      if (imgId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, imgId);
      }
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteByImgId.release(_stmt);
    }
  }

  @Override
  public UnlockRecordEntity getById(String imgId) {
    String _sql = "select * from unlock_record where img_id=?";
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds as SQL NULL, and img_id=? is never true for NULL, so that lookup finds no
    // row and returns null.
    if (imgId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, imgId);
    }
    Cursor _cursor = this.__db.query(_statement);
    try {
      int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
      int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
      UnlockRecordEntity _result;
      // Only the first row is read; when there is no row the result is null rather than an empty
      // entity.
      if(_cursor.moveToFirst()) {
        _result = new UnlockRecordEntity();
        _result.setImgId(_cursor.getString(_cursorIndexOfImgId));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
