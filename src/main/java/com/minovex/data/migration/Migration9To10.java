package com.minovex.data.migration;

import android.arch.persistence.a.b_2;
import android.arch.persistence.room.a.a_2;

import com.logging.core.Logger;

public final class Migration9To10 extends a_2 {

    public Migration9To10() {
        super(9, 10);
    }

    @Override
    public void a(b_2 db) {


        // Existing color_imgs rows read 'normal' through the default.
        String strAddCol = "ALTER TABLE color_imgs ADD COLUMN sizeType text default 'normal'";
        Logger.info("Migration9_10",strAddCol);
        try {
            db.c(strAddCol);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }


        // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given; existing
        // rows get 1.
        String strMyworkAddCol = "ALTER TABLE mywork_imgs ADD COLUMN sizeType integer not null default 1";
        Logger.info("Migration9_10",strMyworkAddCol);
        try {
            db.c(strMyworkAddCol);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }


    }
}
