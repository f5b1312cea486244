/*
 * Manages per-task work directories under the cloud upload cache directory. Each one is named by a
 * random UUID without hyphens (32 hex characters), and that name is the task's cache key. The
 * helpers create, locate and delete these directories one at a time or all together.
 */
package com.minovex.cloud.upload;

import com.minovex.business.color.cache.CacheFiles;
import com.minovex.util.file.FileUtils;

import java.io.File;
import java.util.UUID;

public class WorkDirUtil {

    public static String createWorkDir() {
        String id = UUID.randomUUID().toString().replaceAll("-", "");
        File dir = new File(CacheFiles.getCloudUpCacheDir(), id);
        // On a name clash a second UUID is drawn once; that second directory is not checked.
        if (dir.exists()) {
            // hard to reach
            id = UUID.randomUUID().toString().replaceAll("-", "");
            dir = new File(CacheFiles.getCloudUpCacheDir(), id);
        }
        dir.mkdirs();
        return id;
    }

    public static void clearAllWorkDirs() {
        FileUtils.deleteRecursively(CacheFiles.getCloudUpCacheDir());
    }

    public static File workDirFor(String id) {
        return new File(CacheFiles.getCloudUpCacheDir(), id);
    }

    public static void deleteWork(String flagKey) {
        File file = workDirFor(flagKey);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        deleteRecursive(file);
    }

    /**
     * Deletes depth first and returns false at the first child that fails, leaving the rest in
     * place.
     */
    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return file.delete();
    }
}
