/*
 * Checks ColorDatabase, a Room database, in three ways: migration from a hand-built version-7
 * SQLite file up to version 11, storing and reading a category page parsed from a server JSON
 * response, and saving a work with its progress. Every test opens the database through one builder
 * that mirrors the app's migration chain, and the @After method closes whichever database was
 * opened.
 */
package com.minovex.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.minovex.data.db.entities.CountEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.PairEntity;
import com.minovex.data.migration.Migration10To11;
import com.minovex.data.migration.Migration7To8;
import com.minovex.data.migration.Migration8To9;
import com.minovex.data.migration.Migration9To10;
import com.minovex.restful.bean.PaintListResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorDatabaseTest {
    private ColorDatabase db;

    /** Built as ColorImageRepository.init builds it (migrations 2..7 live inside init). */
    private ColorDatabase open() {
        Context context = RuntimeEnvironment.getApplication();
        // Version 7 is migrated by four steps, 7→8, 8→9, 9→10 and 10→11. Because the builder falls
        // back to a destructive rebuild when no path exists, rows that survive prove the whole
        // chain ran. Main-thread queries are allowed so the tests can call DAOs directly.
        db = Room.databaseBuilder(context, ColorDatabase.class, "pbn.db")
                .addMigrations(new Migration7To8(), new Migration8To9(), new Migration9To10(), new Migration10To11())
                .fallbackToDestructiveMigration().allowMainThreadQueries().build();
        return db;
    }

    @After
    public void close() {
        // db stays null in any test that fails before open(), so close() only closes a database
        // that was built.
        if (db != null) db.close();
    }

    @Test
    public void version7DatabaseMigratesTo11KeepingRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the file at the same path and name that Room opens, so the migrations find it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("pbn.db"), null);
        old.execSQL("CREATE TABLE color_category (id TEXT NOT NULL, name TEXT, pos INTEGER NOT NULL, isDaily INTEGER NOT NULL, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE color_imgs (id TEXT NOT NULL, png TEXT, pdf TEXT, region TEXT, publish INTEGER NOT NULL, colorPlan TEXT, center TEXT, day INTEGER NOT NULL, coloredUrls TEXT, type TEXT, access INTEGER NOT NULL default 0, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE cate_img_relation (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, cateId TEXT, imgId TEXT)");
        old.execSQL("CREATE TABLE img_download_cache (img_id TEXT NOT NULL, origin TEXT, region TEXT, colored TEXT, PRIMARY KEY(img_id))");
        old.execSQL("CREATE TABLE unlock_record (img_id TEXT NOT NULL, update_time INTEGER NOT NULL, PRIMARY KEY(img_id))");
        old.execSQL("CREATE TABLE img_classify (img_id TEXT NOT NULL, classify INTEGER NOT NULL, update_time INTEGER NOT NULL, PRIMARY KEY(img_id))");
        old.execSQL("CREATE TABLE bonus_record (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, linkId TEXT, imgId TEXT, claim_time INTEGER NOT NULL, sort INTEGER NOT NULL)");
        old.execSQL("INSERT INTO color_category VALUES ('c1', 'Animals', 3, 1)");
        old.execSQL("INSERT INTO color_imgs (id, png, publish, day, access) VALUES ('p1', 'http://h/p1.png', 5, 2, 10)");
        old.execSQL("INSERT INTO unlock_record VALUES ('p1', 1234)");
        old.execSQL("INSERT INTO bonus_record (linkId, imgId, claim_time, sort) VALUES ('L1', 'b1', 0, 0)");
        // Setting the SQLite user version to 7 is what makes Room choose the migration path
        // starting at 7.
        old.setVersion(7);
        old.close();

        ColorDatabase database = open();
        // The opened database must report version 11 after the migrations.
        assertEquals(11, database.getOpenHelper().getReadableDatabase().getVersion());
        assertEquals("Animals", database.categoryDao().getAllCategories().get(0).getName());
        assertTrue(database.categoryDao().getAllCategories().get(0).isDaily());
        ImgEntity img = database.imgDao().getById("p1");
        assertEquals("http://h/p1.png", img.getPng());
        // The old access column value 10 is expected to come back as the business type.
        assertEquals(10, img.getBusinessType());
        // A row from before the size column existed gets "normal" as its size type.
        assertEquals("normal", img.getSizeType());
        assertEquals(1234, database.unlockRecordDao().getById("p1").getUpdateTime());
        // The bonus row's imgId is read back as the key, and its linkId appears in the list of
        // link ids.
        assertEquals("b1", database.bonusImgDao().getAllBonusImgs().get(0).getKey());
        assertEquals(Collections.singletonList("L1"), database.bonusImgDao().getLinkIds());
    }

    @Test
    public void categoryPageIsStoredAndReadBackInOrder() {
        String json = "{\"status\":{\"code\":0},\"data\":{\"paintList\":["
                + "{\"id\":\"a\",\"png\":\"http://h/a.png\",\"sort\":30,\"day\":0,\"business_type\":10,\"thumbnail\":\"http://h/a_t.png\",\"plans\":[\"1,2#FF0000\"]},"
                + "{\"id\":\"b\",\"png\":\"http://h/b.png\",\"sort\":20,\"day\":0,\"size\":\"wallpaper\"},"
                + "{\"id\":\"c\",\"png\":\"http://h/c.png\",\"sort\":10,\"day\":0}]}}";
        // Gson maps the JSON fields onto ImgEntity, such as business_type, thumbnail, size and
        // plans, and getTypedData unwraps the status/data envelope.
        List<ImgEntity> page = new Gson().fromJson(json, PaintListResp.class).getTypedData().getPaintList();
        List<CountEntity> counts = new ArrayList<>();
        for (ImgEntity entity : page) {
            // Each picture gets one relation row with the picture id as tag and "cat" as label,
            // which is what getImgsByCate("cat", …) reads back.
            CountEntity count = new CountEntity();
            count.setTag(entity.getId());
            count.setLabel("cat");
            counts.add(count);
        }
        ColorDatabase database = open();
        // Relations and pictures are written in one transaction, so the category query sees both
        // or neither.
        database.runInTransaction(() -> {
            database.cateImgRelationDao().insert(counts);
            database.imgDao().insertImgs(page);
        });

        List<ImgEntity> stored = database.cateImgRelationDao().getImgsByCate("cat", 20, 0);
        assertEquals(3, stored.size());
        // The expected order a, b, c matches both the insertion order and the descending sort
        // values 30, 20, 10.
        assertEquals("a", stored.get(0).getId());
        assertEquals("b", stored.get(1).getId());
        assertEquals("c", stored.get(2).getId());
        assertEquals(30, stored.get(0).getSort());
        assertEquals(10, stored.get(0).getBusinessType());
        assertEquals("http://h/a_t.png", stored.get(0).getThumbnailUrl());
        assertEquals("wallpaper", stored.get(1).getSizeType());
        // The plan list is read straight from the column, which holds it as JSON array text.
        Cursor plan = database.query("select colorPlan from color_imgs where id=?", new Object[] {"a"});
        assertTrue(plan.moveToFirst());
        assertEquals("[\"1,2#FF0000\"]", plan.getString(0));
        plan.close();
    }

    @Test
    public void workProgressIsSavedAndFound() {
        ColorDatabase database = open();
        MyWorkEntity work = new MyWorkEntity();
        work.setId("w1");
        work.setMaxProgress(1);
        work.setProgress(2);
        work.setStatus(2);
        work.setThumbPath("http://h/w1.png");
        work.setUpdateTime(99L);
        // The work and its progress pair are stored separately and joined only by the shared key
        // "w1".
        database.getMyWorkDao().insert(work);
        PairEntity progress = new PairEntity();
        progress.setKey("w1");
        progress.setValue("[1,4,7]");
        database.pairDao().insert(Collections.singletonList(progress));

        MyWorkEntity found = database.getMyWorkDao().getById("w1").get(0);
        assertEquals(1, found.getMaxProgress());
        assertEquals(2, found.getProgress());
        assertEquals(2, found.getStatus());
        assertEquals("http://h/w1.png", found.getThumbPath());
        assertEquals(99L, found.getUpdateTime());
        assertEquals("[1,4,7]", database.pairDao().getById("w1").get(0).getValue());
    }
}
