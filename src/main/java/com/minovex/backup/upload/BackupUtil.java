/*
 * Writes a local snapshot of the user's works and account metadata into a directory through
 * WorkStorage. backupAll fills and saves one WorkMeta first. It then walks every row of the
 * my-work table and saves each work in one of three shapes: a completed work with no files, a work
 * with an executed-steps file plus a thumbnail file, or a work with stored progress and a
 * thumbnail path. Rows that fit none of these are logged and skipped, so the snapshot can hold
 * fewer works than the table.
 */
package com.minovex.backup.upload;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.cloud.upload.WorkStorage;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.pay.TipManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.BonusImgDao;
import com.minovex.data.db.dao.UserProgressDao;
import com.minovex.data.db.entities.KeyTimeEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.PairEntity;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.restful.bean.paint.BonusItem;

import java.io.File;
import java.util.List;

public class BackupUtil {

    /**
     * Order matters here: fillMetadata initialises the repository, and backupMyWorks then uses the
     * database without an init call of its own.
     */
    static void backupAll(File dir) {
        Logger.debug("BackupUtil", "processAll");
        WorkStorage backup = new WorkStorage(dir);
        WorkStorage.WorkMeta workMeta = new WorkStorage.WorkMeta();
        fillMetadata(workMeta);
        backup.saveMeta(workMeta);
        backupMyWorks(backup);
    }

    private static void backupMyWorks(WorkStorage backup) {
        ColorImageRepository imgRepo = ColorImageRepository.getInstance();

        ColorDatabase database = imgRepo.getDatabase();

        List<MyWorkEntity> works = database.myWorkDao().getAll();
        UserProgressDao progressDao = database.userProgressDao();

        Logger.debug("BackupUtil", "backup myworks count=" + works.size());

        for (MyWorkEntity workLine : works) {
            String paintId = workLine.getId();

            int state = workLine.getMaxProgress();

            // A max-progress of 2 marks a completed work; any other value is saved as state 1.
            boolean isCompleted = state == 2;
            long lastModify = workLine.getUpdateTime();

            WorkStorage.WorkExtra workExtra = new WorkStorage.WorkExtra();
            // Integer division truncates, e.g. an update time of 1699 is stored as 1.
            workExtra.lastModify = lastModify / 1000;
            workExtra.state = isCompleted ? 2 : 1;
            // Completed works are saved with no data, url or thumbnail, so the upload step sends
            // no progress and no artifact for them.
            if (isCompleted) {
                // saveWork
                backup.saveWork(paintId, workExtra, null, null, null);
            } else {
                // The executed-steps file is preferred, but it is only used when a thumbnail file
                // also exists; otherwise the work is logged and skipped.
                File workData = CacheFiles.getExecutedFile(paintId);
                if (workData.exists()) {
                    File thumbFile = CacheFiles.getThumbFile(paintId);
                    if (thumbFile.exists()) {
                        // saveWork
                        backup.saveWork(paintId, workExtra, workData, null, thumbFile);
                    } else {
                        Logger.error("BackupUtil", "bad state");
                    }
                } else {
                    // This is the fallback when no executed file exists. The first progress pair's
                    // value becomes the progress string, and the thumbnail path goes in the fourth
                    // saveWork slot. TotalUploadProcessor reads that slot back as an already-known
                    // url, so these works trigger no image upload.
                    List<PairEntity> value = progressDao.getById(paintId);
                    if (value != null && value.size() > 0) {
                        String thunbPath = workLine.getThumbPath();
                        if (thunbPath != null) {
                            workExtra.progress = value.get(0).getValue();

                            // saveWork
                            backup.saveWork(paintId, workExtra, null, thunbPath, null);
                        } else {
                            Logger.error("BackupUtil", "bad state");
                        }

                    } else {
                        Logger.error("BackupUtil", "bad state");
                    }

                }
            }
        }
    }

    private static void fillMetadata(WorkStorage.WorkMeta workMeta) {
        workMeta.badge = AchieveManager.getInstance().getAllAchieveDataForServer();
        workMeta.groupNumber = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).imageGroupNum;
        workMeta.hint = TipManager.getPayedTipCount();
        workMeta.installTime = AppUsageTracker.getFirstLaunchTime() / 1000;

        // This is the only init call on the backup path before the database is used.
        ColorImageRepository.getInstance().init();
        BonusImgDao bonusDao = ColorImageRepository.getInstance().getDatabase().bonusImgDao();

        // The link ids are copied into an array of exactly their count; an empty list gives an
        // empty array, not null.
        List<String> bonusIds = bonusDao.getLinkIds();
        String[] bonusIdList = new String[bonusIds.size()];
        bonusIds.toArray(bonusIdList);
        workMeta.bonusIdList = bonusIdList;

        // Each key/timestamp row becomes the BonusItem at the same index, with its key as the
        // paint id and its timestamp as the claim time.
        List<KeyTimeEntity> allBonusImgs = bonusDao.getAllBonusImgs();
        int size = allBonusImgs.size();
        BonusItem[] bonus = new BonusItem[size];
        for (int i = 0; i < size; i++) {
            KeyTimeEntity keyTimeEntity = allBonusImgs.get(i);

            BonusItem item = new BonusItem();
            item.setClaimTime(keyTimeEntity.getTimestamp());
            item.setPaintId(keyTimeEntity.getKey());
            bonus[i] = item;
        }
        workMeta.bonus = bonus;
    }
}
