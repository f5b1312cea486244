/*
 * Reports whether any sync-up record of task type 1 is stored, which is the type
 * TotalUploadPrepare inserts. The repository is initialised first, and an empty result gives
 * false.
 */
package com.minovex.backup.upload;

import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.List;
import java.util.concurrent.Callable;

public class HasPendingWorkTask implements Callable {

    @Override
    public Object call() throws Exception {
        return hasPendingWork();
    }

    public Boolean hasPendingWork() {
        ColorImageRepository.getInstance().init();
        List<SyncUpTaskEntity> works = ColorImageRepository.getInstance().getDatabase().syncUpTaskDao().findByTaskType(1);
        return works.size() != 0;
    }
}
