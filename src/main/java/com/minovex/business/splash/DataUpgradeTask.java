/*
 * Runs once in the background to turn cached coloring progress files into my-work database rows,
 * then records in preferences that the upgrade is done. It scans the cache directory for names
 * ending in "executed" and loads the saved image entity for each such id. It maps that entity's
 * type and size type into progress, max progress and status, and inserts all rows in a single
 * call. isUpgradeDone reads the same preference flag so callers can skip the task.
 */
package com.minovex.business.splash;

import android.os.AsyncTask;

import com.debug.log.Logger;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.PrefsUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DataUpgradeTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] voids) {
        // A raw AsyncTask, so the parameter array is cast to Void[] and the Boolean result is
        // returned as Object.
        return runUpgrade((Void[]) voids);
    }

    protected Boolean runUpgrade(Void... voids) {
        Logger.info("UpgradeTask16", "start");
        File file = CacheFiles.getCacheDir();
        // A missing or unreadable cache directory returns false without setting the done flag, so
        // the upgrade runs again on the next launch that checks it.
        if (!file.exists() || !file.canRead()) {
            return false;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return false;
        }

        List<MyWorkEntity> list = new LinkedList<>();
        for (File file2 : listFiles) {
            String name = file2.getName();
            if (name.endsWith("executed")) {
                // replace strips every occurrence of the suffix; for example, "abcexecuted" yields
                // the id "abc".
                String id = name.replace("executed", "");
                if (CacheStore.hasSavedProgress(id)) {
                    ImgEntity entity = CacheStore.loadImgEntity(id);
                    if (entity != null) {
                        MyWorkEntity entity2 = new MyWorkEntity();
                        entity2.setId(id);
                        // Example: type "colored" gives progress 2 and any other type gives 1. Max
                        // progress is 2 only when an info file exists for the id.
                        if ("colored".equals(entity.getType())) {
                            entity2.setProgress(2);
                        } else {
                            entity2.setProgress(1);
                        }
                        entity2.setMaxProgress(CacheStore.hasInfoFile(id) ? 2 : 1);
                        // A null size type is treated like "normal" and gets status 1; any other
                        // non-null value gets status 2.
                        if (entity.getSizeType() == null) {
                            entity2.setStatus(1);
                        } else {
                            entity2.setStatus(entity.getSizeType().equals("normal") ? 1 : 2);
                        }
                        // The marker file's last-modified time becomes the work's update time.
                        entity2.setUpdateTime(file2.lastModified());
                        entity2.setThumbPath(null);
                        list.add(entity2);
                    }
                }
            }
        }

        // All collected rows go in with one insert, even when the list is empty; this still runs
        // on the background thread.
        ColorImageRepository.getInstance()
                .getDatabase()
                .myWorkDao()
                .insert(list);

        Logger.info("UpgradeTask16", "done, myworks insert count=" + list.size());
        // The flag is written only after the insert returns, so an exception earlier leaves the
        // upgrade pending.
        PrefsUtils.putBoolean("key_upgrade_16_is_done", true);
        return true;
    }

    public static boolean isUpgradeDone() {
        return PrefsUtils.getBoolean("key_upgrade_16_is_done", false);
    }
}
