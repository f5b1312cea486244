/*
 * Upgrades the Room schema from version 8 to 9. It adds a nullable thumbnail text column to
 * color_imgs, then deletes every row of cate_img_relation. Each statement prints and rethrows its
 * error, so a failure stops the migration before the next step runs.
 */
package com.minovex.data.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import com.debug.log.Logger;

public final class Migration8To9 extends Migration {

    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {

        String strAddCol = "ALTER TABLE color_imgs ADD COLUMN thumbnail text";
        Logger.debug("Migration8_9",strAddCol);
        try {
            db.execSQL(strAddCol);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        String strDelTopCate = "delete from cate_img_relation where 1=1";
        Logger.debug("Migration8_9",strDelTopCate);
        try {
            db.execSQL(strDelTopCate);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }


    }
}
