/*
 * Upgrades the Room schema from version 9 to 10 by adding a sizeType column to two tables.
 * color_imgs gets text defaulting to 'normal'. mywork_imgs gets a non-null integer defaulting to
 * 1, so its existing rows satisfy NOT NULL. Each error is printed and rethrown, which stops the
 * upgrade.
 */
package com.minovex.data.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import com.debug.log.Logger;

public final class Migration9To10 extends Migration {

    public Migration9To10() {
        super(9, 10);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {


        String strAddCol = "ALTER TABLE color_imgs ADD COLUMN sizeType text default 'normal'";
        Logger.info("Migration9_10",strAddCol);
        try {
            db.execSQL(strAddCol);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }


        String strMyworkAddCol = "ALTER TABLE mywork_imgs ADD COLUMN sizeType integer not null default 1";
        Logger.info("Migration9_10",strMyworkAddCol);
        try {
            db.execSQL(strMyworkAddCol);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }


    }
}
