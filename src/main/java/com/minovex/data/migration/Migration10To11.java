package com.minovex.data.migration;

import android.arch.persistence.a.b_2;
import android.arch.persistence.room.a.a_2;

import com.logging.core.Logger;

public class Migration10To11 extends a_2 {

    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void a(b_2 db) {

        // Existing category rows read an empty string for alias through the column default, not
        // null.
        String alteCateAlias = "ALTER TABLE color_category ADD COLUMN alias text default ''";

        Logger.info("Migration10_11", alteCateAlias);
        try {
            db.c(alteCateAlias);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }
}
