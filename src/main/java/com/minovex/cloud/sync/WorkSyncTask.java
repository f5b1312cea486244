/*
 * Applies one server snapshot of the user's data, a PaintGroup, to local state on the AsyncTask
 * worker thread. It runs in a fixed order: achievements, bonus images, settings (A/B group, paid
 * tips, hint gift flag, first launch time), then the user's works. It publishes progress 0 to 4 as
 * each stage ends. Bonus rows and work rows are each written inside their own database
 * transaction. Work, progress and cache data are replaced outright, while unlock records are only
 * added to.
 */
package com.minovex.cloud.sync;

import android.os.AsyncTask;

import com.minovex.abtest.ABTestConfigManager;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.tips.HintGiftUtil;
import com.minovex.business.pay.TipManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.BonusImgDao;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.dao.UserProgressDao;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.KeyTimeEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.NameEntity;
import com.minovex.data.db.entities.PairEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.paint.PaintClaim;
import com.minovex.restful.bean.paint.PaintGroup;
import com.minovex.restful.bean.paint.WorkItem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * Everything in doInBackground runs off the UI thread, so blocking database and file calls are
 * allowed here.
 */
public class WorkSyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * The snapshot read by doInBackground; it must be non-null, since it is dereferenced straight
     * away.
     */
    private PaintGroup params;

    public WorkSyncTask(PaintGroup paramList) {
        params = paramList;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // The repository is initialised before any getDatabase call below, which depends on it.
        ColorImageRepository.getInstance().init();
        // Progress values 0 to 4 are published in order, each one after the stage before it is
        // done, so a listener can map them to steps.
        publishProgress(0);
        JSONArray extras = params.getExtras();
        AchieveManager.getInstance().updateFromServer(extras);

        publishProgress(1);

        // save bonus data
        PaintClaim[] claims = params.getBonuses();
        String[] ids = params.getBonusIds();
        // The deletes and inserts for the bonus tables are grouped in one transaction with
        // saveTagsAndImages.
        ColorImageRepository.getInstance().getDatabase().runInTransaction(() -> saveTagsAndImages(ids, claims));
        publishProgress(2);

        // save setting
        String group = params.getGroupNumber();
        ABTestConfigManager.getInstance().setHardcodeGroupNum(group);
        int hint = params.getHint();
        // Clearing first and then adding makes the paid tip count equal the server's hint value
        // instead of adding to it; for example, 5 local plus 3 from the server gives 3.
        TipManager.clearPaidTips();
        TipManager.addPaidTips(hint);

        // The flag is only written when it is not yet set, so a later sync never turns it off.
        if (!HintGiftUtil.isHintGiftReceived()) {
            HintGiftUtil.setHintGiftReceived(true);
        }

        // The server time is in seconds and is scaled to milliseconds; the L suffix makes the
        // product long, so 1,600,000,000 becomes 1,600,000,000,000 without int overflow.
        AppUsageTracker.setFirstLaunchTime(params.getInstalledTimestamp() * 1000L);
        publishProgress(3);

        // save my work
        WorkItem[] works = params.getWorks();
        // A null works array skips the whole work stage, which keeps existing works, progress and
        // cache, but progress 4 is still published.
        if (works != null) {
            final List<MyWorkEntity> myWorkEntitys = new LinkedList<>();
            final List<PairEntity> progressPs = new LinkedList<>();
            final List<UnlockRecordEntity> unlockRecordEntities = new LinkedList<>();
            for (WorkItem item : works) {
                WorkItem.WorkPaint paint = item.getPaint();
                int[] progress = item.getProgress();
                // A progress row is only made for a non-empty progress array; it is stored as JSON
                // under the paint id, so [3,7] becomes the value "[3,7]".
                if (progress != null && progress.length > 0) {
                    PairEntity progressE = new PairEntity();
                    progressE.setKey(paint.getId());
                    progressE.setValue(GsonUtil.toJson(progress));
                    progressPs.add(progressE);
                }
                MyWorkEntity workEntity = new MyWorkEntity();
                // For state 2 the thumbnail is the first colored image URL, and with null or empty
                // URLs it stays unset; any other state uses the artifact.
                if (item.getState() == 2) {
                    String[] urls = item.getPaint().getColoredImgUrls();
                    if (urls != null && urls.length > 0) {
                        workEntity.setThumbPath(urls[0]);
                    }
                } else {
                    workEntity.setThumbPath(item.getArtifact());
                }

                workEntity.setId(paint.getId());
                // The work's state number is stored as its max progress.
                workEntity.setMaxProgress(item.getState());
                // lastModified is in seconds and is converted to milliseconds like the install
                // time above.
                workEntity.setUpdateTime(item.getLastModified() * 1000L);
                // The paint type maps to progress: "colored" gives 2, "normal" gives 1, and null
                // or any other value gives 0.
                if (item.getPaint().getType() == null) {
                    workEntity.setProgress(0);
                } else if (item.getPaint().getType().equals("colored")) {
                    workEntity.setProgress(2);
                } else if (item.getPaint().getType().equals("normal")) {
                    workEntity.setProgress(1);
                } else {
                    workEntity.setProgress(0);
                }
                // The paint size maps to status: "normal" gives 1, "wallpaper" gives 2, and null
                // or any other value gives 0.
                if (item.getPaint().getSize() == null) {
                    workEntity.setStatus(0);
                } else if (item.getPaint().getSize().equals("normal")) {
                    workEntity.setStatus(1);
                } else if (item.getPaint().getSize().equals("wallpaper")) {
                    workEntity.setStatus(2);
                } else {
                    workEntity.setStatus(0);
                }
                myWorkEntitys.add(workEntity);

                // Every synced work gets an unlock record stamped with the current device time,
                // not the server time.
                UnlockRecordEntity recordEntity = new UnlockRecordEntity();
                recordEntity.setImgId(paint.getId());
                recordEntity.setUpdateTime(System.currentTimeMillis());
                unlockRecordEntities.add(recordEntity);
            }

            // The cache cleanup and the table swaps run together so works and progress are
            // replaced as one unit; unlock records are inserted with no prior delete.
            ColorImageRepository.getInstance().getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    // clear old works and cache
                    File[] files = CacheFiles.getCacheDir().listFiles();
                    // listFiles returns null when the cache directory is missing or unreadable, in
                    // which case the loop is skipped.
                    if (files != null) {
                        for (File file : files) {
                            // Only the direct entries of the cache directory are deleted; the
                            // delete result is ignored.
                            file.delete();
                        }
                    }
                    ColorDatabase database = ColorImageRepository.getInstance().getDatabase();
                    MyWorkDao workDao = database.myWorkDao();
                    // deleteAll before insert makes the server list the full set of works, so a
                    // local work missing from the snapshot is dropped.
                    workDao.deleteAll();
                    workDao.insert(myWorkEntitys);
                    UserProgressDao progressDao = database.userProgressDao();
                    progressDao.deleteAll();
                    progressDao.insert(progressPs);
                    database.unlockRecordDao().insert(unlockRecordEntities);
                }
            });
        }
        publishProgress(4);

        // The result is 1 whenever the method runs to the end; an exception ends it without a
        // result.
        return 1;
    }

    /**
     * Replaces the bonus tables: it deletes all bonus images and link ids, inserts one name row
     * per id, and per claim inserts a key/time row (paint id, claim time) and an image row. Both
     * arrays must be non-null because they are iterated directly. Image rows go through
     * imgDao.insertImgs without a delete first.
     */
    private static void saveTagsAndImages(String[] ids, PaintClaim[] claims) {
        BonusImgDao bonusImgDao = ColorImageRepository.getInstance().getDatabase().bonusImgDao();
        bonusImgDao.deleteAllImgs();
        bonusImgDao.deleteAllLinkIds();
        ImgDao imgDao = ColorImageRepository.getInstance().getDatabase().imgDao();
        List<NameEntity> nameEntities = new LinkedList<>();
        for (String id : ids) {
            NameEntity entity = new NameEntity();
            entity.setName(id);
            nameEntities.add(entity);
        }
        bonusImgDao.insertLinkIds(nameEntities);
        List<KeyTimeEntity> entities = new LinkedList<>();
        List<ImgEntity> imgEntities = new LinkedList<>();
        for (PaintClaim claim : claims) {
            KeyTimeEntity entity = new KeyTimeEntity();
            entity.setKey(claim.getPaint().getId());
            entity.setTimestamp(claim.getClaimTime());
            entities.add(entity);
            PaintClaim.PaintInfo paint = claim.getPaint();
            ImgEntity bonus = new ImgEntity();
            bonus.setId(paint.getId());
            bonus.setBusinessType(paint.getBusinessType());
            bonus.setPdf(paint.getPdf());
            bonus.setPng(paint.getPng());
            bonus.setRegion(paint.getRegion());
            bonus.setType(paint.getType());
            // Bonus images get day 0, no categories and no colored URLs; their sort key is the
            // insert time in milliseconds.
            bonus.setDay(0);
            bonus.setBelongingCategories(null);
            bonus.setSort(System.currentTimeMillis());
            bonus.setColoredImgUrls(null);
            imgEntities.add(bonus);
        }
        // The key/time rows and image rows are inserted only after the loop, in two batches.
        bonusImgDao.insertImgs(entities);
        imgDao.insertImgs(imgEntities);
    }
}
