/*
 * Implements the category DAO on RoomDatabase. An insertion adapter upserts categories and returns
 * their row ids, a shared statement deletes every row, and a query reads all rows back ordered by
 * pos descending. The isDaily flag passes through Converters in both directions: it is an int
 * column in SQL and a boolean on the entity. Each write runs inside a transaction that commits
 * only when setTransactionSuccessful is reached, and the read closes its cursor and releases its
 * query in finally.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryDaoImpl implements CategoryDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfCategoryEntity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllCategories;

    public CategoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCategoryEntity = new EntityInsertionAdapter<CategoryEntity>(__db) {
            public String createQuery() {
                // The insert names the table color_category, while the delete and the select use
                // COLOR_CATEGORY. SQLite table names are case-insensitive, so all three reach the
                // same table.
                return "INSERT OR REPLACE INTO `color_category`(`id`,`name`,`pos`,`isDaily`,`alias`) VALUES (?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
                if(value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if(value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }

                stmt.bindLong(3, value.getPos());
                // isDaily is stored through Converters.booleanToInt, and getAllCategories reverses
                // it with Converters.intToBoolean, so the two conversions must stay in step.
                stmt.bindLong(4, Converters.booleanToInt(value.getIsDaily()));
                if(value.getAlias() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAlias());
                }

            }
        };
        this.__preparedStmtOfDeleteAllCategories = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM COLOR_CATEGORY WHERE 1=1";
            }
        };
    }

    /**
     * insertAndReturnIdsArray returns one row id per input element in list order, so ids[i]
     * belongs to categories.get(i). An empty list commits with no change and yields an empty
     * array.
     */
    public long[] insertCategories(List<CategoryEntity> categories) {
        this.__db.beginTransaction();

        long[] ids;
        try {
            long[] _result = this.__insertionAdapterOfCategoryEntity.insertAndReturnIdsArray(categories);
            this.__db.setTransactionSuccessful();
            ids = _result;
        } finally {
            this.__db.endTransaction();
        }

        return ids;
    }

    /**
     * Acquires the shared delete statement, runs it in a transaction and releases it in finally.
     * The returned count is the number of categories removed, or 0 when the table was already
     * empty.
     */
    public int deleteAllCategories() {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllCategories.acquire();
        this.__db.beginTransaction();

        int count;
        try {
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            count = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllCategories.release(_stmt);
        }

        return count;
    }

    public List<CategoryEntity> getAllCategories() {
        // Rows come back highest pos first; for example, categories with pos 3, 1 and 2 are
        // returned in the order 3, 2, 1.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select * from COLOR_CATEGORY order by pos desc", 0);
        Cursor _cursor = this.__db.query(_sql);

        List items;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfPos = _cursor.getColumnIndexOrThrow("pos");
            int _cursorIndexOfIsDaily = _cursor.getColumnIndexOrThrow("isDaily");
            int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
            List<CategoryEntity> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                CategoryEntity _item = new CategoryEntity();
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setPos(_cursor.getInt(_cursorIndexOfPos));
                _item.setIsDaily(Converters.intToBoolean(_cursor.getInt(_cursorIndexOfIsDaily)));
                _item.setAlias(_cursor.getString(_cursorIndexOfAlias));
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
