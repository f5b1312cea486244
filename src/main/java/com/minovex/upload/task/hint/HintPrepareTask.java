/*
 * Queues a hint sync task whose only payload is the hint count, stored as decimal text in extra
 * data and inserted into the sync-up table. No directory is created, so the cache key stays empty;
 * processHint reads the text back, so 3 travels as "3".
 */
package com.minovex.upload.task.hint;

import com.debug.log.Logger;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.concurrent.Callable;

public class HintPrepareTask implements Callable<SyncUpTaskEntity> {
    private final int hintCount;

    public HintPrepareTask(int hintCount) {
        this.hintCount = hintCount;
    }

    @Override
    public SyncUpTaskEntity call() throws Exception {
        return prepare();
    }

    public SyncUpTaskEntity prepare() {
        Logger.d("HintPrepareTask", "start");

        SyncUpTaskEntity entity = new SyncUpTaskEntity();
        entity.setCacheFileKey("");
        entity.setId(SyncUpTaskEntity.generateId());
        // Type 3 selects processHint.
        entity.setTaskType(3);
        entity.setCreateTime(System.currentTimeMillis());

        entity.setExtraData(String.valueOf(hintCount));

        ColorImageRepository repository = ColorImageRepository.getInstance();
        repository.getDatabase().syncUpTaskDao().insert(entity);
        return entity;
    }
}
