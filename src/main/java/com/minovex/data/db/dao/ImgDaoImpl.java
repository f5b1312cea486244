/*
 * Reads and writes image records in the color_imgs table through Room. The insert path binds
 * thirteen columns per entity. It turns the colorPlan and coloredUrls arrays into single strings
 * with Converters.fromStringArray and wraps the batch in one transaction. Deletes by id use a
 * shared precompiled statement that is acquired, run inside a transaction and released. getById
 * reads only ten of the columns that insert writes, so an entity loaded here lacks the array and
 * center values that were stored.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

public class ImgDaoImpl implements ImgDao{
  private final RoomDatabase __db;
  /**
   * Binds all thirteen columns of an ImgEntity for the insert statement; it is built once and
   * reused.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEntityImage;
  /**
   * Uses the same thirteen bindings, plus the id a second time for the update's WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEntityImage;
  /**
   * WHERE 1=1 holds for every row, so this statement empties color_imgs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByImgId;

  public ImgDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntityImage = new EntityInsertionAdapter<ImgEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ImgEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPng() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPng());
        }
        if (value.getPdf() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPdf());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRegion());
        }
        // publish is a primitive, so it is bound directly with no null check; day and access below
        // work the same way.
        stmt.bindLong(5, value.getPublish());
        String _tmp;
        // The array is flattened into one string, and when the converter returns null the column
        // gets NULL.
        _tmp = Converters.fromStringArray(value.getColorPlan());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getCenter() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCenter());
        }
        stmt.bindLong(8, value.getDay());
        String _tmp_1;
        _tmp_1 = Converters.fromStringArray(value.getColoredUrls());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        stmt.bindLong(11, value.getAccess());
        if (value.getSizeType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSizeType());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThumbnail());
        }
      }

      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides with an existing key or unique value replaces the
        // old one instead of failing, so saving the same image again overwrites it.
        return "INSERT OR REPLACE INTO `color_imgs`(`id`,`png`,`pdf`,`region`,`publish`,`colorPlan`,`center`,`day`,`coloredUrls`,`type`,`access`,`sizeType`,`thumbnail`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__updateAdapterOfEntityImage = new EntityDeletionOrUpdateAdapter<ImgEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ImgEntity value) {
        // Positions 1 to 13 must stay in the same order as the SET list in createQuery, with 14
        // last.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPng() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPng());
        }
        if (value.getPdf() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPdf());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRegion());
        }
        stmt.bindLong(5, value.getPublish());
        String _tmp;
        _tmp = Converters.fromStringArray(value.getColorPlan());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getCenter() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCenter());
        }
        stmt.bindLong(8, value.getDay());
        String _tmp_1;
        _tmp_1 = Converters.fromStringArray(value.getColoredUrls());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        stmt.bindLong(11, value.getAccess());
        if (value.getSizeType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSizeType());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThumbnail());
        }
        // the WHERE clause matches on the entity's id
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getId());
        }
      }

      @Override
      public String createQuery() {
        // With OR REPLACE, the update overwrites a conflicting row instead of aborting when the
        // new values break a uniqueness rule.
        return "UPDATE OR REPLACE `color_imgs` SET `id` = ?,`png` = ?,`pdf` = ?,`region` = ?,`publish` = ?,`colorPlan` = ?,`center` = ?,`day` = ?,`coloredUrls` = ?,`type` = ?,`access` = ?,`sizeType` = ?,`thumbnail` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM COLOR_IMGS WHERE 1=1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByImgId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from COLOR_IMGS where id=?";
        return _query;
      }
    };
  }

  @Override
  public long[] insertImgs(List<ImgEntity> images) {
    // All images share one transaction, so an exception before setTransactionSuccessful rolls back
    // the whole list.
    __db.beginTransaction();
    try {
      // Row ids come back one per image, in list order.
      final long[] _result = __insertionAdapterOfEntityImage.insertAndReturnIdsArray(images);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(String id) {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back for reuse even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByImgId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // id=NULL never matches in SQL, so a null id deletes no rows and returns 0.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      // Number of rows removed, 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByImgId.release(_stmt);
    }
  }

  @Override
  public ImgEntity getById(String id) {
    // Only ten columns are selected, so colorPlan, center and coloredUrls are left unset on the
    // returned entity.
    final String _sql = "select id, png, pdf, region, publish, day, type, access, thumbnail, sizeType from COLOR_IMGS where id=?";
    // One bind slot for the single question mark.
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
      final int _cursorIndexOfPng = _cursor.getColumnIndexOrThrow("png");
      final int _cursorIndexOfPdf = _cursor.getColumnIndexOrThrow("pdf");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfPublish = _cursor.getColumnIndexOrThrow("publish");
      final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
      final ImgEntity _result;
      // Only the first row is read. No match returns null, so callers must check for it.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpPng;
        _tmpPng = _cursor.getString(_cursorIndexOfPng);
        final String _tmpPdf;
        _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final long _tmpPublish;
        _tmpPublish = _cursor.getLong(_cursorIndexOfPublish);
        final int _tmpDay;
        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final int _tmpAccess;
        _tmpAccess = _cursor.getInt(_cursorIndexOfAccess);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        final String _tmpSizeType;
        _tmpSizeType = _cursor.getString(_cursorIndexOfSizeType);
        _result = new ImgEntity();
        _result.setId(_tmpId);
        _result.setPng(_tmpPng);
        _result.setPdf(_tmpPdf);
        _result.setRegion(_tmpRegion);
        _result.setPublish(_tmpPublish);
        _result.setDay(_tmpDay);
        _result.setType(_tmpType);
        _result.setAccess(_tmpAccess);
        _result.setThumbnail(_tmpThumbnail);
        _result.setSizeType(_tmpSizeType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the query are freed even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

}
