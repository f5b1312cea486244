/*
 * Queues a badge sync task by storing the given string as the entity's extra data and inserting
 * the row; AppendUploadProcessor later parses that string as a JSON array. No work directory is
 * created, so the cache key stays empty.
 */
package com.minovex.upload.task.badge;

import com.debug.log.Logger;
import com.minovex.data.db.entities.SyncUpTaskEntity;
import com.minovex.data.category.ColorImageRepository;

import java.util.concurrent.Callable;

public class BadgePrepareTask implements Callable<SyncUpTaskEntity> {
    private final String cacheKey;

    public BadgePrepareTask(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public SyncUpTaskEntity call() throws Exception {
        return prepare();
    }

    public SyncUpTaskEntity prepare() {
        Logger.d("BadgePrepareTask", "start");
        SyncUpTaskEntity entity = new SyncUpTaskEntity();
        entity.setExtraData(cacheKey);
        entity.setCacheFileKey("");
        entity.setId(SyncUpTaskEntity.generateId());
        // Type 5 routes to processBadge.
        entity.setTaskType(5);
        entity.setCreateTime(System.currentTimeMillis());

        ColorImageRepository repository = ColorImageRepository.getInstance();
        repository.getDatabase().syncUpTaskDao().insert(entity);
        return entity;
    }

}
