/*
 * Snapshots one cached work into a work directory and queues a type-2 sync task for it. The backup
 * runs before the database insert, so the row refers to a directory already filled, and the
 * returned entity is the one inserted.
 */
package com.minovex.upload.task.work;

import com.debug.log.Logger;
import com.minovex.cloud.upload.WorkDirUtil;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.concurrent.Callable;

/**
 * 准备上传任务，并入库
 */
public class WorkPrepareTask implements Callable<SyncUpTaskEntity> {
    private final String cacheKey;

    public WorkPrepareTask(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public SyncUpTaskEntity call() throws Exception {
        return prepare();
    }

    public SyncUpTaskEntity prepare() {
        Logger.d("WorkPrepareTask", "start");
        // The key from createWorkDir goes onto the entity and is used again below to locate the
        // same directory for the backup.
        String cacheFileKey = WorkDirUtil.createWorkDir();
        SyncUpTaskEntity entity = new SyncUpTaskEntity();
        entity.setExtraData(null);
        entity.setCacheFileKey(cacheFileKey);
        entity.setId(SyncUpTaskEntity.generateId());
        entity.setTaskType(2);
        entity.setCreateTime(System.currentTimeMillis());

        WorkBackupUtil.backupWork(WorkDirUtil.workDirFor(cacheFileKey), cacheKey);
        ColorImageRepository repository = ColorImageRepository.getInstance();
        repository.getDatabase().syncUpTaskDao().insert(entity);
        return entity;
    }
}
