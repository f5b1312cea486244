/*
 * Prepares a full upload. It creates a fresh work directory, writes a complete backup into it
 * through BackupUtil, then inserts a task type 1 sync-up row whose cache key names that directory.
 * The row is inserted only after backupAll returns, so an exception while writing leaves no row
 * for the directory. TotalUploadProcessor later reopens the directory from that key.
 */
package com.minovex.backup.upload;

import com.debug.log.Logger;
import com.minovex.cloud.upload.WorkDirUtil;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.io.File;
import java.util.concurrent.Callable;

public class TotalUploadPrepare implements Callable {

    @Override
    public Object call() throws Exception {
        return prepareUpload();
    }

    public SyncUpTaskEntity prepareUpload() {
        Logger.debug("TotalUploadPrepare", "start");
        String keyStr = WorkDirUtil.createWorkDir();

        SyncUpTaskEntity entity = new SyncUpTaskEntity();
        entity.setExtraData(null);
        entity.setCacheFileKey(keyStr);
        entity.setId(SyncUpTaskEntity.generateId());
        entity.setTaskType(1);
        entity.setCreateTime(System.currentTimeMillis());


        // 写入数据
        File taskDir = WorkDirUtil.workDirFor(keyStr);
        BackupUtil.backupAll(taskDir);

        // 写入db
        ColorImageRepository.getInstance().init();
        ColorImageRepository.getInstance().getDatabase().syncUpTaskDao().insert(entity);

        return entity;
    }
}
