/*
 * Creates a sync-up record of task type 6, with the given work id as its extra data, and inserts
 * it into the sync-up table. call() returns the inserted record, so the work can run on an
 * executor.
 */
package com.minovex.backup.task;

import com.debug.log.Logger;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.concurrent.Callable;

public class DelWorkPrepareTask implements Callable {
    private final String workId;

    @Override
    public Object call() throws Exception {
        return prepareDelWork();
    }

    public DelWorkPrepareTask(String id) {
        workId = id;
    }

    public SyncUpTaskEntity prepareDelWork() {
        Logger.debug("DelWorkPrepareTask", "start");
        SyncUpTaskEntity entity = new SyncUpTaskEntity();
        entity.setExtraData(workId);
        // No work directory is created for this task type, so the cache key is an empty string,
        // unlike TotalUploadPrepare.
        entity.setCacheFileKey("");
        entity.setId(SyncUpTaskEntity.generateId());
        entity.setTaskType(6);
        entity.setCreateTime(System.currentTimeMillis());
        // The row is inserted before the entity is returned, so whoever receives it can find it by
        // id in the table.
        ColorImageRepository.getInstance().getDatabase().syncUpTaskDao().insert(entity);
        return entity;
    }
}
