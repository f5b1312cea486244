/*
 * Copies previously executed works from CacheStore into unlock_record during the 6→7 migration,
 * running one literal INSERT statement per record.
 */
package com.minovex.data.category;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.v4.util.Pair;

import com.debug.log.Logger;
import com.minovex.business.color.cache.CacheStore;

import java.util.List;

public class UnlockRecordMigration {
    public static void insertUnlockRecords(SupportSQLiteDatabase database) {
        List<Pair<String,Long>> imgRecords = CacheStore.listExecutedWorks(-1);
        // A null or empty list leaves the new table empty.
        if (imgRecords == null || imgRecords.size() == 0) {
            return;
        }

        for (Pair<String, Long> imgRecord : imgRecords) {
            String sql;
            // A null time is stored as 0 because update_time is NOT NULL.
            if (imgRecord.second == null) {
                sql = buildUnlockRecordSql(imgRecord.first, 0);
            } else {
                sql = buildUnlockRecordSql(imgRecord.first, imgRecord.second);
            }


            Logger.info("ColorImageRepo2", sql);
            database.execSQL(sql);
        }
    }

    /**
     * Example: id ab'c with time 5 yields values ('ab''c', 5); a null id is written as the text
     * null.
     */
    private static String buildUnlockRecordSql(String id, long time) {
        // The id is written as an escaped SQL string literal.
        return "insert into `unlock_record` (`img_id`, `update_time`) values ('"
                + String.valueOf(id).replace("'", "''") + "', " + time + ")";
    }
}
