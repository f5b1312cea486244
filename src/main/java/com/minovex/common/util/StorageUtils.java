/*
 * Reports free space and picks a base folder. It prefers the app-specific directory on mounted
 * external storage, and falls back to internal app files when external storage is not mounted or
 * its directory cannot be resolved.
 */
package com.minovex.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.debug.log.Logger;
import com.minovex.App;

import java.io.File;

public class StorageUtils {

    /**
     * Returns the free bytes where app files live; any RuntimeException, including one from
     * StatFs, yields 0.
     */
    public static long getAvailableStorage() {
        // return 0 if meet exception

        Logger.debug("StorageUtils", "getAvailableStorage");
        if (isSdCardWritable()) {
            Logger.debug("StorageUtils", "isSdCardWriteAble=true");
            try {
                File file = App.getInstance()
                        .getExternalFilesDir("");

                return getAvailableSize(file);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            Logger.debug("StorageUtils", "isSdCardWriteAble=false");
            try {
                File file = App.getInstance().getFilesDir();
                return getAvailableSize(file);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Returns 0 for a null or missing file.
     */
    public static long getAvailableSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        final String path = file.getAbsolutePath();

        StatFs stats = new StatFs(path);
        if (Build.VERSION.SDK_INT >= 18) {
            return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
        } else {
            // The cast comes before the multiply so the int values do not overflow: 1,000,000
            // blocks of 4096 bytes is 4,096,000,000, above the int limit of 2,147,483,647.
            return (long) stats.getAvailableBlocks() * stats.getBlockSize();
        }
    }

    public static boolean isSdCardWritable() {
        boolean isSdCardWritable = false;
        try {
            // Only the mounted, writable state counts. Read-only or absent media give false, and
            // so does an exception.
            isSdCardWritable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ;
        } catch (Exception e) {
            Logger.debug("StorageUtils", "isSdCardWriteAble exception reason=" + e.getMessage());
        }
        return isSdCardWritable;
    }


    public static File getDir(Context context, String name) {
        String appCacheDir = getStoragePath(context);
        File file = new File(appCacheDir, name);
        if (!file.exists()) {
            // The File is returned whether or not mkdirs succeeded.
            file.mkdirs();
        }

        return file ;

    }

    public static String getStoragePath(Context context) {
        String cacheDirPath = null;
        boolean sdcardMounted = isSdCardWritable();
        if (sdcardMounted) {
            try {
                File files = context.getExternalFilesDir("");
                // A null from getExternalFilesDir throws here and is caught, which leaves
                // cacheDirPath null for the internal fallback below.
                cacheDirPath = files.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cacheDirPath == null) {
            cacheDirPath = context.getFilesDir().getPath();
        }
        return cacheDirPath;
    }


}
