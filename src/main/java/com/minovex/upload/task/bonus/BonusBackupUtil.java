/*
 * Writes bonus data into a task's work directory as a meta record, the one AppendUploadProcessor
 * reads back for bonus ids and items.
 */
package com.minovex.upload.task.bonus;

import com.debug.log.Logger;
import com.minovex.cloud.upload.WorkStorage;
import com.minovex.restful.bean.paint.BonusItem;

import java.io.File;

/**
 * 处理指令
 */
public class BonusBackupUtil {

    static void backupBonus(File workDir, BonusItem[] bonuses, String bonusId) {
        Logger.d("BackupUtil", "processBonus");
        WorkStorage workStorage = new WorkStorage(workDir);
        WorkStorage.WorkMeta meta;
        // A fresh meta rather than the one on disk, so only the two bonus fields set below are
        // populated.
        meta = new WorkStorage.WorkMeta();
        fillBonus(meta, bonuses, bonusId);
        workStorage.saveMeta(meta);
    }

    private static void fillBonus(WorkStorage.WorkMeta meta, BonusItem[] bonuses, String bonusId) {
        meta.bonusIdList = new String[]{bonusId};
        meta.bonus = bonuses;
    }

}
