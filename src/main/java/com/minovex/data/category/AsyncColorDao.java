/*
 * Wraps the database's image download cache DAO. Reads go straight through on the calling thread.
 * Every insert, update and delete is queued on one shared single-thread executor and runs later,
 * in submission order. A failed queued write is logged and never reaches the caller.
 */
package com.minovex.data.category;

import com.debug.log.Logger;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.ImgDownloadCacheDao;
import com.minovex.data.db.entities.ImgUrlsEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncColorDao implements ImgDownloadCacheDao {


    private final ColorDatabase database;
    /**
     * Static, so all instances feed one queue and writes from every wrapper stay ordered against
     * each other.
     */
    private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    AsyncColorDao(ColorDatabase database) {
        this.database = database;
    }

    /**
     * A RuntimeException from the write is caught and logged inside the task, so it never
     * propagates out of the executor.
     */
    private static void runWrite(Runnable write) {
        writeExecutor.execute(() -> {
            try {
                write.run();
            } catch (RuntimeException e) {
                Logger.error("AsyncColorDao", "write failed", e);
            }
        });
    }


    @Override
    public ImgUrlsEntity getById(String id) {
        return database.imgDownloadCacheDao().getById(id);
    }


    private void insertEntity(ImgUrlsEntity entity) {
        database.imgDownloadCacheDao().insert(entity);
    }

    @Override
    public void insert(ImgUrlsEntity entity) {
        runWrite(() -> insertEntity(entity));
    }


    @Override
    public int updateOrigin(String id, String value) {
        // Returns 0 at once because the update has only been queued and its row count is not yet
        // known; the other queued updates and the delete do the same.
        runWrite(() -> doUpdateValue(id, value));
        return 0;
    }

    private void doUpdateValue(String id, String value) {
        database.imgDownloadCacheDao().updateOrigin(id, value);
    }

    @Override
    public int updateRegion(String id, String value) {
        runWrite(() -> doInsertValue(id, value));
        return 0;
    }

    private void doInsertValue(String id, String value) {
        database.imgDownloadCacheDao().updateRegion(id, value);
    }

    @Override
    public int updateColored(String id, String value) {
        runWrite(() -> doDeleteValue(id, value));
        return 0;
    }

    private void doDeleteValue(String id, String value) {
        database.imgDownloadCacheDao().updateColored(id, value);
    }

    @Override
    public int deleteById(String id) {
        runWrite(() -> doDeleteById(id));
        return 0;
    }

    private void doDeleteById(String id) {
        database.imgDownloadCacheDao().deleteById(id);
    }
}
