/*
 * Creates a work directory, writes the bonus items and id into it, then inserts a type-4 sync task
 * pointing at that directory. The directory is filled before the row is inserted, so the queued
 * task refers to data already on disk when AppendUploadProcessor reads it.
 */
package com.minovex.upload.task.bonus;

import com.minovex.cloud.upload.WorkDirUtil;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;
import com.minovex.restful.bean.paint.BonusItem;

import java.util.concurrent.Callable;

/**
 * 准备上传任务，并入库
 */
public class BonusPrepareTask implements Callable<SyncUpTaskEntity> {
    private final BonusItem[] bonuses;
    private final String cacheKey;

    public BonusPrepareTask(String cacheKey, BonusItem[] bonuses) {
        this.cacheKey = cacheKey;
        this.bonuses = bonuses;
    }

    @Override
    public SyncUpTaskEntity call() throws Exception {
        return prepare();
    }

    public SyncUpTaskEntity prepare() {
        String cacheFileKey = WorkDirUtil.createWorkDir();
        SyncUpTaskEntity entity = new SyncUpTaskEntity();
        entity.setExtraData(null);
        entity.setCacheFileKey(cacheFileKey);
        entity.setId(SyncUpTaskEntity.generateId());
        entity.setTaskType(4);
        entity.setCreateTime(System.currentTimeMillis());

        // The cacheKey argument is stored as the single bonus id, not as the directory key.
        BonusBackupUtil.backupBonus(WorkDirUtil.workDirFor(cacheFileKey), bonuses, cacheKey);
        ColorImageRepository repository = ColorImageRepository.getInstance();
        repository.getDatabase().syncUpTaskDao().insert(entity);
        return entity;
    }
}
