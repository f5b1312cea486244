/*
 * Implements SyncUpTaskDao on a Room RoomDatabase against the sync_up_task_cache table. The
 * constructor builds the statement holders once. Each write method wraps its statement in
 * beginTransaction, setTransactionSuccessful and endTransaction. The two read methods run a
 * RoomSQLiteQuery and map each cursor row onto a new SyncUpTaskEntity, oldest create_time first.
 * Acquired statements and queries are handed back in finally blocks, so a holder can serve the
 * next call even after a failure.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.ArrayList;
import java.util.List;

public class SyncUpTaskDaoImpl implements SyncUpTaskDao {
  private final RoomDatabase __db;
  /**
   * Holds the INSERT OR REPLACE statement and binds the five fields of one entity into it;
   * insert() drives it through insertAndReturnId.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSyncUpTaskEntity;
  /**
   * Hands out the delete-by-id statement; deleteById() acquires it and must release it afterwards
   * so the holder can give it out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  public SyncUpTaskDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncUpTaskEntity = new EntityInsertionAdapter<SyncUpTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes on a unique key replaces the stored row instead
        // of failing, so inserting a task whose key already exists overwrites it.
        return "INSERT OR REPLACE INTO `sync_up_task_cache`(`id`,`cache_file_key`,`task_type`,`create_time`,`extra_data`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncUpTaskEntity value) {
        // Placeholders are 1-based and follow the column list in createQuery: 1 id, 2
        // cache_file_key, 3 task_type, 4 create_time, 5 extra_data. Null strings go through
        // bindNull because bindString does not take null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCacheFileKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCacheFileKey());
        }
        // task_type and create_time are primitives, so they are always bound as numbers, never as
        // NULL.
        stmt.bindLong(3, value.getTaskType());
        stmt.bindLong(4, value.getCreateTime());
        if (value.getExtraData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExtraData());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from sync_up_task_cache where id=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The condition 1=1 matches every row, so this empties the table.
        return "delete from sync_up_task_cache where 1=1";
      }
    };
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from sync_up_task_cache where task_type=?";
      }
    };
  }

  /**
   * The adapter's result is returned only after setTransactionSuccessful() has run. endTransaction() in finally runs on every path.
   */
  @Override
  public long insert(SyncUpTaskEntity task) {
    this.__db.beginTransaction();
    try {
      long _result = this.__insertionAdapterOfSyncUpTaskEntity.insertAndReturnId(task);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int deleteById(String id) {
    // The statement is taken before beginTransaction() and handed back in finally after endTransaction(), so it is released
    // even when binding or execution throws.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteById.acquire();
    this.__db.beginTransaction();
    try {
      if (id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, id);
      }
      // Returns the number of rows removed, which is 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    // Same acquire, transaction and release order as deleteById, with nothing to bind; the result
    // is how many rows were deleted.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    this.__db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SyncUpTaskEntity> findAll() {
    String _sql = "select * from sync_up_task_cache order by create_time asc";
    // acquire takes the placeholder count, here 0; release() in finally returns the query object
    // once the cursor is closed.
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    Cursor _cursor = this.__db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow fails
      // at once if the result lacks one of these columns.
      int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      int _cursorIndexOfCacheFileKey = _cursor.getColumnIndexOrThrow("cache_file_key");
      int _cursorIndexOfTaskType = _cursor.getColumnIndexOrThrow("task_type");
      int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow("extra_data");
      // Sized to the row count up front; an empty table yields an empty list, never null.
      List<SyncUpTaskEntity> _result = new ArrayList<SyncUpTaskEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncUpTaskEntity _item;
        _item = new SyncUpTaskEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setCacheFileKey(_cursor.getString(_cursorIndexOfCacheFileKey));
        _item.setTaskType(_cursor.getInt(_cursorIndexOfTaskType));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setExtraData(_cursor.getString(_cursorIndexOfExtraData));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SyncUpTaskEntity> findByTaskType(int taskType) {
    // Same mapping as findAll, limited to rows whose task_type equals the argument: taskType 2
    // returns only type-2 tasks, oldest first.
    String _sql = "select * from sync_up_task_cache where task_type=? order by create_time asc";
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The int is widened to long and bound to placeholder 1.
    _statement.bindLong(1, taskType);
    Cursor _cursor = this.__db.query(_statement);
    try {
      int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      int _cursorIndexOfCacheFileKey = _cursor.getColumnIndexOrThrow("cache_file_key");
      int _cursorIndexOfTaskType = _cursor.getColumnIndexOrThrow("task_type");
      int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow("extra_data");
      List<SyncUpTaskEntity> _result = new ArrayList<SyncUpTaskEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncUpTaskEntity _item;
        _item = new SyncUpTaskEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setCacheFileKey(_cursor.getString(_cursorIndexOfCacheFileKey));
        _item.setTaskType(_cursor.getInt(_cursorIndexOfTaskType));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setExtraData(_cursor.getString(_cursorIndexOfExtraData));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
