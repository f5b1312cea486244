/*
 * Records a picture's coloring milestones as bit flags in the total field of its ImgAnlCacheDao
 * row, and logs each milestone event the first time its bit is set. All work runs on one shared
 * single-thread executor, so the read, modify and insert steps of different calls never interleave
 * and tasks run in submission order. Bit 1 is start; bit 2 needs bit 1; bits 4, 8 and 16 each need
 * bit 2.
 */
package com.minovex.analytics;

import com.minovex.common.util.CollectionUtils;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.dao.ImgAnlCacheDao;
import com.minovex.data.db.entities.ProgressEntity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PicFlagRecorder {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Only this flag creates a missing row; the other marks return when no row exists.
     */
    public static void markFlag1(String pictureId) {
        Runnable task = () -> runFlag1(pictureId);
        executor.submit(task);
    }

    private static void runFlag1(String pictureId) {
        ImgAnlCacheDao cacheDao = getDatabase();
        List<ProgressEntity> recordList = cacheDao.getById(pictureId);
        ProgressEntity record = CollectionUtils.getItem(recordList, 0);
        if (record == null) {
            record = new ProgressEntity();
            record.setImgId(pictureId);
            record.setTotal(1);
            cacheDao.insert(record);
            Analytics.PicFinishEvents.logStartColoring(pictureId);
            return;
        }

        int flag = record.getTotal();
        // Sets bit 1 without touching other bits, e.g. total 6 becomes 7 and start coloring is
        // logged; an odd total logs nothing.
        if ((flag & 1) != 1) {
            record.setTotal(flag | 1);
            cacheDao.insert(record);
            Analytics.PicFinishEvents.logStartColoring(pictureId);
        }
    }

    public static void markFlag2(String pictureId) {
        Runnable task = () -> runFlag2(pictureId);
        executor.submit(task);
    }

    private static void runFlag2(String pictureId) {
        ImgAnlCacheDao cacheDao = getDatabase();
        List<ProgressEntity> recordList = cacheDao.getById(pictureId);
        ProgressEntity record = CollectionUtils.getItem(recordList, 0);
        if (record == null) {
            return;
        }
        int flag = record.getTotal();
        // End coloring is logged only after start coloring was recorded for this picture.
        if((flag & 1) != 1) {
            return;
        }
        if ((flag & 2) != 2) {
            record.setTotal(flag | 2);
            cacheDao.insert(record);
            Analytics.PicFinishEvents.logEndColoring(pictureId);
        }
    }

    public static void markFlag4(String pictureId) {
        Runnable task = () -> runFlag4(pictureId);
        executor.submit(task);
    }

    private static void runFlag4(String pictureId) {
        ImgAnlCacheDao cacheDao = getDatabase();
        List<ProgressEntity> recordList = cacheDao.getById(pictureId);
        ProgressEntity record = CollectionUtils.getItem(recordList, 0);
        if (record == null) {
            return;
        }
        int flag = record.getTotal();
        // Requires the end bit: total 3 becomes 7 and finish is logged; a total of 1 is left as it
        // is.
        if((flag & 2) != 2) {
            return;
        }
        if ((flag & 4) != 4) {
            record.setTotal(flag | 4);
            cacheDao.insert(record);
            Analytics.PicFinishEvents.logFinish(pictureId);
        }
    }

    public static void markFlag8(String pictureId) {
        Runnable task = () -> runFlag8(pictureId);
        executor.submit(task);
    }

    private static void runFlag8(String pictureId) {
        ImgAnlCacheDao cacheDao = getDatabase();
        List<ProgressEntity> recordList = cacheDao.getById(pictureId);
        ProgressEntity record = CollectionUtils.getItem(recordList, 0);
        if (record == null) {
            return;
        }
        int flag = record.getTotal();
        // Same gate as the finish flag: total 7 becomes 15 and a share is logged once; later calls
        // find bit 8 set and do nothing.
        if((flag & 2) != 2) {
            return;
        }
        if ((flag & 8) != 8) {
            record.setTotal(flag | 8);
            cacheDao.insert(record);
            Analytics.PicFinishEvents.logShare(pictureId);
        }
    }

    public static void markFlag16(String pictureId) {
        Runnable task = () -> runFlag16(pictureId);
        executor.submit(task);
    }

    private static void runFlag16(String pictureId) {
        ImgAnlCacheDao cacheDao = getDatabase();
        List<ProgressEntity> recordList = cacheDao.getById(pictureId);
        ProgressEntity record = CollectionUtils.getItem(recordList, 0);
        if (record == null) {
            return;
        }
        int flag = record.getTotal();
        if((flag & 2) != 2) {
            return;
        }
        // Download follows the same rule, e.g. total 3 becomes 19.
        if ((flag & 16) != 16) {
            record.setTotal(flag | 16);
            cacheDao.insert(record);
            Analytics.PicFinishEvents.logDownload(pictureId);
        }
    }

    /**
     * Fetched inside each task, so the DAO is used on the executor thread rather than the
     * caller's.
     */
    private static ImgAnlCacheDao getDatabase() {
        return ColorImageRepository.getInstance().getDatabase().imgAnlCacheDao();
    }
}
