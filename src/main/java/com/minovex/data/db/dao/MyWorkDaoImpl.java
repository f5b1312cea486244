/*
 * Persists work records in the mywork_imgs table through Room, six columns per record. Each insert
 * and delete runs in its own transaction, which commits only when the statement finishes without
 * throwing. The delete statements are shared objects acquired before and released after each call.
 * Inserts use OR REPLACE, so a record that collides with an existing key replaces it. The three
 * readers use select * and map every row into a new MyWorkEntity with the same six getters; they
 * differ only in filter and order.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.entities.MyWorkEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MyWorkDaoImpl implements MyWorkDao{
  private final RoomDatabase __db;
  /**
   * Binds id, type, state, artifact, lastModified and sizeType in that order, matching the column
   * list of its query.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMyWorkEntity;
  /**
   * WHERE 1=1 holds for every row, so this statement empties mywork_imgs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public MyWorkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyWorkEntity = new EntityInsertionAdapter<MyWorkEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, MyWorkEntity value) {
        // Only id and artifact can be null; the other four values are primitives and are bound as
        // numbers.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getState());
        if (value.getArtifact() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArtifact());
        }
        stmt.bindLong(5, value.getLastModified());
        stmt.bindLong(6, value.getSizeType());
      }

      @Override
      public String createQuery() {
        // OR REPLACE makes insert act as an upsert when the new row collides with an existing key.
        return "INSERT OR REPLACE INTO `mywork_imgs`(`id`,`type`,`state`,`artifact`,`lastModified`,`sizeType`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from mywork_imgs where 1=1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from mywork_imgs where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<MyWorkEntity> list) {
    __db.beginTransaction();
    try {
      // The cast picks the Iterable overload, so each element is bound and inserted as its own row
      // within the one transaction.
      __insertionAdapterOfMyWorkEntity.insert((Iterable<MyWorkEntity>)list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MyWorkEntity list) {
    __db.beginTransaction();
    try {
      // This single-entity overload inserts exactly one row, in its own transaction.
      __insertionAdapterOfMyWorkEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // The statement is acquired before the transaction and released after it, so the next call can
    // reuse it even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed, 0 when the table was already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteById(String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // id=NULL never holds in SQL, so passing null deletes nothing and returns 0.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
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
  public List<MyWorkEntity> getAllOrderByLastModified() {
    // Newest lastModified first; records with equal times come in no defined order.
    final String _sql = "select * from mywork_imgs order by lastModified desc";
    // The 0 means no bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // select * is mapped by column name, so column order in the table does not matter, but a
      // missing column throws.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
      // The list is presized to the row count; an empty table gives an empty list.
      final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyWorkEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final String _tmpArtifact;
        _tmpArtifact = _cursor.getString(_cursorIndexOfArtifact);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        final int _tmpSizeType;
        _tmpSizeType = _cursor.getInt(_cursorIndexOfSizeType);
        _item = new MyWorkEntity();
        _item.setId(_tmpId);
        _item.setType(_tmpType);
        _item.setState(_tmpState);
        _item.setArtifact(_tmpArtifact);
        _item.setLastModified(_tmpLastModified);
        _item.setSizeType(_tmpSizeType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MyWorkEntity> getAll() {
    // There is no ORDER BY, so rows come in whatever order SQLite returns, and callers should not
    // rely on it.
    final String _sql = "select * from mywork_imgs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
      final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyWorkEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final String _tmpArtifact;
        _tmpArtifact = _cursor.getString(_cursorIndexOfArtifact);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        final int _tmpSizeType;
        _tmpSizeType = _cursor.getInt(_cursorIndexOfSizeType);
        _item = new MyWorkEntity();
        _item.setId(_tmpId);
        _item.setType(_tmpType);
        _item.setState(_tmpState);
        _item.setArtifact(_tmpArtifact);
        _item.setLastModified(_tmpLastModified);
        _item.setSizeType(_tmpSizeType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MyWorkEntity> getById(String id) {
    // Returns a list even for one id. It is empty when nothing matches, and a null id also matches
    // nothing.
    final String _sql = "select * from mywork_imgs where id=?";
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
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
      final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
      final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyWorkEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final String _tmpArtifact;
        _tmpArtifact = _cursor.getString(_cursorIndexOfArtifact);
        final long _tmpLastModified;
        _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        final int _tmpSizeType;
        _tmpSizeType = _cursor.getInt(_cursorIndexOfSizeType);
        _item = new MyWorkEntity();
        _item.setId(_tmpId);
        _item.setType(_tmpType);
        _item.setState(_tmpState);
        _item.setArtifact(_tmpArtifact);
        _item.setLastModified(_tmpLastModified);
        _item.setSizeType(_tmpSizeType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Freed in finally, so the cursor does not leak when a read fails.
      _cursor.close();
      _statement.release();
    }
  }
}
