/*
 * Stores and queries rows of the cate_img_relation table through Room; each row pairs a category
 * id with an image id. Writes run inside a transaction that is opened and closed around each call,
 * so a failure anywhere in a batch rolls all of it back. Reads build a one-off query, walk the
 * cursor into ImgEntity objects, and release both the cursor and the query in finally. The
 * precompiled delete statements are shared objects held in fields. Each must be released after use
 * so that the next call can reuse it.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.entities.CountEntity;
import com.minovex.data.db.entities.ImgEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CateImgRelationDaoImpl implements CateImgRelationDao{
  /**
   * Database that every statement and transaction in this class runs against.
   */
  private final RoomDatabase __db;
  /**
   * Binds one CountEntity per row; it is built once and reused by each insert call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCountEntity;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByImgIdAndCateId;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCateId;
  /**
   * WHERE 1=1 is true for every row, so running this statement empties the relation table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CateImgRelationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCountEntity = new EntityInsertionAdapter<CountEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, CountEntity value) {
        // The id is always bound as a number, and the nullif in the query turns a 0 into NULL: id
        // 0 is sent as NULL, while id 7 is stored as 7.
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL because bindString rejects null.
        if (value.getCateId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCateId());
        }
        if (value.getImgId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImgId());
        }
      }

      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that collides with an existing key or unique value replaces
        // the old row instead of failing.
        return "INSERT OR REPLACE INTO `cate_img_relation`(`id`,`cateId`,`imgId`) VALUES (nullif(?, 0),?,?)";
      }
    };
    this.__preparedStmtOfDeleteByImgIdAndCateId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from cate_img_relation where imgId=? and cateId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCateId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from CATE_IMG_RELATION where cateId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CATE_IMG_RELATION WHERE 1=1";
        return _query;
      }
    };
  }

  @Override
  public long[] insert(final List<CountEntity> entities) {
    // One transaction covers all rows. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the whole batch back.
    __db.beginTransaction();
    try {
      // The array holds one row id per entity, in list order.
      final long[] _result = __insertionAdapterOfCountEntity.insertAndReturnIdsArray(entities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByImgIdAndCateId(String imgId, String cateId) {
    // The shared statement is taken before the transaction and handed back in finally, after the
    // transaction ends, so it is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByImgIdAndCateId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null argument binds NULL, and imgId=NULL is never true in SQL, so a null id deletes
      // nothing and the call returns 0.
      if (imgId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, imgId);
      }
      _argIndex = 2;
      if (cateId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, cateId);
      }
      // The count of rows removed, 0 when the pair is absent.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByImgIdAndCateId.release(_stmt);
    }
  }

  @Override
  public List<ImgEntity> getImgsByCate(String cateId, int limit, int offset) {
    // The inner join keeps only images linked to cateId. Rows come newest day first and, within a
    // day, highest publish first. colorPlan, center and coloredUrls are not selected, so these
    // entities never get them here.
    final String _sql = "select COLOR_IMGS.id, png, pdf, region, publish, day, type, access, thumbnail, sizeType from COLOR_IMGS inner join CATE_IMG_RELATION on COLOR_IMGS.id=CATE_IMG_RELATION.imgId and CATE_IMG_RELATION.cateId=? order by day desc, publish desc limit ?,?";
    // The 3 reserves three bind slots, matching the three question marks.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (cateId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cateId);
    }
    // "limit ?,?" takes the offset first, then the row count
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 3;
    // With limit 20 and offset 40, the query skips 40 rows and returns up to the next 20, which
    // are rows 41 to 60.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; getColumnIndexOrThrow throws if a
      // name is missing from the result.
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
      // getCount sizes the list up front; no match yields an empty list, not null.
      final List<ImgEntity> _result = new ArrayList<ImgEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImgEntity _item;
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
        _item = new ImgEntity();
        _item.setId(_tmpId);
        _item.setPng(_tmpPng);
        _item.setPdf(_tmpPdf);
        _item.setRegion(_tmpRegion);
        _item.setPublish(_tmpPublish);
        _item.setDay(_tmpDay);
        _item.setType(_tmpType);
        _item.setAccess(_tmpAccess);
        _item.setThumbnail(_tmpThumbnail);
        _item.setSizeType(_tmpSizeType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query here runs even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

}
