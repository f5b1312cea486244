/*
 * Copies one cached coloring work into a task directory as a WorkExtra, plus its executed steps
 * and thumbnail unless an info file exists.
 */
package com.minovex.upload.task.work;

import com.debug.log.Logger;
import com.minovex.cloud.upload.WorkStorage;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;

import java.io.File;

/**
 * 处理cache里的数据到指定路径
 */
public class WorkBackupUtil {

    static void backupWork(File workDir, String workId) {
        Logger.d("BackupUtil", "processWork " + workId);
        WorkStorage workStorage = new WorkStorage(workDir);
        fillWork(workStorage, workId);
    }

    private static void fillWork(WorkStorage workStorage, String workId) {
        Logger.d("BackupUtil", "call mywork " + workId);
        File executed = CacheFiles.getExecutedFile(workId);
        // File.lastModified gives 0 for a missing file, so lastModify would then be 0.
        long lastModified = executed.lastModified();

        boolean infoExist = CacheStore.hasInfoFile(workId);
        WorkStorage.WorkExtra extra = new WorkStorage.WorkExtra();
        // ms -> second
        extra.lastModify = lastModified / 1000;
        // State 2 means an info file exists. AppendUploadProcessor then sends no progress or
        // artifact for the work, so no step or thumb files are passed to saveWork.
        extra.state = infoExist ? 2 : 1;

        if (infoExist) {
            workStorage.saveWork(workId, extra, null, null, null);
        } else {
            workStorage.saveWork(workId, extra, executed, null, CacheFiles.getThumbFile(workId));
        }
    }

}
