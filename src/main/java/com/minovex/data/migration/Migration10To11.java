/*
 * Upgrades the Room schema from version 10 to 11 by adding an alias text column with an empty
 * default to color_category. A failure is printed and rethrown, so the upgrade stops there.
 */
package com.minovex.data.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import com.debug.log.Logger;

public class Migration10To11 extends Migration {

    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {

        String alteCateAlias = "ALTER TABLE color_category ADD COLUMN alias text default ''";

        Logger.info("Migration10_11", alteCateAlias);
        try {
            db.execSQL(alteCateAlias);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }
}
