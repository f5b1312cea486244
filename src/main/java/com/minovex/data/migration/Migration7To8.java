/*
 * Upgrades the Room schema from version 7 to 8. It splits the rows of bonus_record into two new
 * tables and creates several cache and work tables. migrate first buffers every bonus_record row
 * in memory, because that table is dropped at the end. It then creates the new tables, writes the
 * buffered image ids and link ids, and drops the old table last. Reading must come before the
 * drop, and the inserts must follow the CREATE statements.
 */
package com.minovex.data.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.debug.log.Logger;
import com.minovex.data.db.entities.KeyTimeEntity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class Migration7To8 extends Migration {

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {

        Logger.info("Migration7_8","migrate " + db.getPath());

        //transfer data from 'bonus_record' to two new table for 'bonus_imgs' and 'bonus_linkid'
        String strBonusRecord = "select linkId,imgId,sort from bonus_record";
        Logger.debug("Migration7_8",strBonusRecord);
        List<KeyTimeEntity> list_bonus_img = new LinkedList<>();
        // A set, so a link id shared by many bonus_record rows is written only once.
        Set<String> set_link = new HashSet<>();
        // Seconds since the epoch. Each image's stored sort becomes now plus its old sort, which
        // keeps the old relative order. Example: with now = 1000 and sorts 0, 2, 5, the stored
        // values are 1000, 1002, 1005.
        long now = System.currentTimeMillis()/1000;
        // A failed read is only printed, so the new tables are still created and bonus_record is
        // still dropped, leaving the bonus tables empty.
        try {
            Cursor cursor = db.query(strBonusRecord,null);
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()) {
                    String link = cursor.getString(0);
                    String img = cursor.getString(1);
                    int sort = cursor.getInt(2);

                    KeyTimeEntity row = new KeyTimeEntity();
                    row.setKey(img);
                    row.setTimestamp(now + sort);
                    list_bonus_img.add(row);

                    set_link.add(link);
                    cursor.moveToNext();

                    Logger.debug("Migration7_8", link + "|" + img + "|" + sort);
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        String strBonusImgsCreate = "CREATE TABLE IF NOT EXISTS `bonus_imgs` (`img_id` TEXT NOT NULL, `sort` INTEGER NOT NULL, PRIMARY KEY(`img_id`))";
        Logger.debug("Migration7_8",strBonusImgsCreate);
        db.execSQL(strBonusImgsCreate);

        String strBonusLinkCreate = "CREATE TABLE IF NOT EXISTS `bonus_linkid` (`link_id` TEXT NOT NULL, PRIMARY KEY(`link_id`))";
        Logger.debug("Migration7_8",strBonusLinkCreate);
        db.execSQL(strBonusLinkCreate);

        //task cache
        String strCreateTask = "CREATE TABLE IF NOT EXISTS `sync_up_task_cache` (`id` TEXT NOT NULL, `cache_file_key` TEXT, `task_type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `extra_data` TEXT, PRIMARY KEY(`id`))";
        Logger.debug("Migration7_8",strCreateTask);
        db.execSQL(strCreateTask);

        //my work
        String strCreateImages = "CREATE TABLE IF NOT EXISTS `mywork_imgs` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `artifact` TEXT, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`id`))";
        Logger.debug("Migration7_8",strCreateImages);
        db.execSQL(strCreateImages);

        //user progress cache
        String strUserProCache = "CREATE TABLE IF NOT EXISTS `user_progress_cache` (`id` TEXT NOT NULL, `progress` TEXT NOT NULL, PRIMARY KEY(`id`))";
        Logger.debug("Migration7_8",strUserProCache);
        db.execSQL(strUserProCache);

        String strImgAnalyCache = "CREATE TABLE IF NOT EXISTS `img_anl_cache` (`id` TEXT NOT NULL, `show_state` INTEGER NOT NULL, `finish_state` INTEGER NOT NULL, PRIMARY KEY(`id`))";
        Logger.debug("Migration7_8",strImgAnalyCache);
        db.execSQL(strImgAnalyCache);

        //insert
        String strBonusImgInsert = "insert into bonus_imgs(img_id,sort) values(?,?)";
        Logger.debug("Migration7_8",strBonusImgInsert);
        // CONFLICT_REPLACE keeps the last row for an image id that occurs more than once, since
        // img_id is the primary key of bonus_imgs.
        for (KeyTimeEntity row : list_bonus_img){
            ContentValues values = new ContentValues();
            values.put("img_id", row.getKey());
            values.put("sort", row.getTimestamp());
            db.insert("bonus_imgs",SQLiteDatabase.CONFLICT_REPLACE,values);
        }

        String strBonusLinkInsert = "insert into bonus_linkid(link_id) values(?)";
        Logger.debug("Migration7_8",strBonusLinkInsert);
        for(String row : set_link) {
            ContentValues values = new ContentValues();
            values.put("link_id",row);
            db.insert("bonus_linkid", SQLiteDatabase.CONFLICT_REPLACE, values);
        }

        String strDrop = "drop table if exists bonus_record";
        // Dropped only after its buffered rows have been copied into bonus_imgs and bonus_linkid.
        db.execSQL(strDrop);

        Logger.info("Migration7_8","end");

    }

}
