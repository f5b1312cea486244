/*
 * Checks off the main thread whether a book can be shown, then reports the answer through
 * ResultCallback on the main thread. A load replaces any running task. cancel() stops the current
 * task and turns every later load into a no-op, so a loader cannot be reused after cancel.
 */
package com.minovex.common.util;

import android.os.AsyncTask;

import com.minovex.App;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.library.base.NetworkUtils;

import java.io.File;

/**
 * 提供异步检查是否有可用资源
 */

public class ResourceLoader {
    private LoadTask task;
    private boolean cancelled = false;

    public void load(String bookBeanId, ResultCallback callback) {
        if (cancelled) {
            return;
        }
        if (task != null) {
            // Cancelling means AsyncTask will not call onPostExecute for the old task, so only the
            // newest load reaches its callback.
            task.cancel(true);
        }
        task = new LoadTask(bookBeanId, callback);
        // THREAD_POOL_EXECUTOR lets the check run in parallel with other AsyncTasks instead of
        // waiting in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        cancelled = true;
        if (task != null) {
            task.cancel(true);
        }
        task = null;
    }

    private static class LoadTask extends AsyncTask<Void, Void, Boolean> {
        private final ResultCallback callback;
        private final String bookBeanId;

        LoadTask(String bookBeanId, ResultCallback callback) {
            this.bookBeanId = bookBeanId;
            this.callback = callback;
        }

        protected Boolean doInBackground(Void... aVoid) {
            // Stops at the first true: local data, then all cached files, then a network
            // connection. When local data is present, the files and the network are never checked.
            return isInCache(this.bookBeanId) || hasFiles(this.bookBeanId) || isDataReady();
        }

        protected void onPostExecute(Boolean aBoolean) {
            deliverResult(aBoolean);
        }

        protected void deliverResult(Boolean aBoolean) {
            if (this.callback == null) {
                return;
            }
            this.callback.onResult(aBoolean);
        }

        private static boolean isInCache(String bookBeanId) {
            return LocalDataSourceImpl.getInstance().hasLocalData(bookBeanId);
        }

        private static boolean hasFiles(String bookBeanId) {
            File fileJson = CacheFiles.getImgBeanFile(bookBeanId);
            File filRepaint = CacheFiles.getRepaintFile(bookBeanId);
            File filePng = CacheFiles.getImageFile(bookBeanId);
            // All three cache files must exist; if any one is missing, the check moves on to the
            // network test.
            return fileJson.exists() && filRepaint.exists() && filePng.exists();
        }


        private static boolean isDataReady() {
            return NetworkUtils.isNetworkConnected(App.getInstance());
        }
    }

    public interface ResultCallback {
        void onResult(boolean hasRes);
    }

}
