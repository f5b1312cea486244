/*
 * Stores id-to-progress string pairs in the user_progress_cache table through Room. A batch insert
 * runs in one transaction and uses OR ABORT instead of replacing. One conflict therefore fails the
 * call and rolls back the whole batch, and a row colliding with a stored key must be deleted
 * first. Deletes use shared statements acquired and released around a transaction. getById maps
 * the matching rows into new PairEntity objects.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.entities.PairEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class UserProgressDaoImpl implements UserProgressDao{
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfPairEntity;
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserProgressDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPairEntity = new EntityInsertionAdapter<PairEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, PairEntity value) {
        // Both columns are strings and are bound as NULL when absent.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getProgress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProgress());
        }
      }

      @Override
      public String createQuery() {
        // With OR ABORT, a conflicting row throws and undoes this statement.
        // setTransactionSuccessful is then skipped, so the earlier rows of the batch roll back
        // too.
        return "INSERT OR ABORT INTO `user_progress_cache`(`id`,`progress`) VALUES (?,?)";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from user_progress_cache where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from user_progress_cache where 1=1";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<PairEntity> cacheEntities) {
    __db.beginTransaction();
    try {
      // The Iterable cast selects the batch overload, so each PairEntity becomes its own row.
      __insertionAdapterOfPairEntity.insert((Iterable<PairEntity>)cacheEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(String oldId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, which matches no row, so the result is 0.
      if (oldId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Every row matches WHERE 1=1; the count of rows removed is returned.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PairEntity> getById(String id) {
    // Returns an empty list when no row matches; a null id also matches nothing.
    final String _sql = "select * from user_progress_cache where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final List<PairEntity> _result = new ArrayList<PairEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PairEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpProgress;
        _tmpProgress = _cursor.getString(_cursorIndexOfProgress);
        _item = new PairEntity();
        _item.setId(_tmpId);
        _item.setProgress(_tmpProgress);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally, so the cursor is freed even when reading fails.
      _cursor.close();
      _statement.release();
    }
  }
}
