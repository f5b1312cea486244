/*
 * Process-wide download manager backed by OkDownload. The first getInstance call installs an
 * OkDownload singleton that uses an OkHttp client with retry on connection failure and 40-second
 * connect, read and write timeouts. Batches created here run on that singleton. getStatus asks the
 * library for the status of a task's URL and destination file.
 */
package com.minovex.common.download.okdownload;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.minovex.App;
import com.minovex.common.download.DownloadBatch;
import com.minovex.common.download.DownloadManager;
import com.minovex.common.download.DownloadTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkDownloadManager implements DownloadManager {
    private static OkDownloadManager instance;

    private OkDownloadManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS);
        com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection.Factory factory = new com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection.Factory();
        factory.setBuilder(builder);
        OkDownload.setSingletonInstance(new OkDownload.Builder(App.getInstance()).connectionFactory(factory).build());
    }

    /**
     * Synchronized, so concurrent first calls build a single instance and install the library
     * singleton only once.
     */
    public synchronized static DownloadManager getInstance() {
        if (instance == null) {
            instance = new OkDownloadManager();
        }
        return instance;
    }

    @Override
    public int getStatus(DownloadTask downloadTask) {
        File file = new File(downloadTask.path);
        StatusUtil.Status status = null;
        try {
            status = StatusUtil.getStatus(downloadTask.url, file.getParent(), file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 3 when the lookup threw or returned null, 1 for COMPLETED, and 2 for any other
        // library status.
        if (status == null) {
            return 3;
        }
        if (status.equals(StatusUtil.Status.COMPLETED)) {
            return 1;
        }
        return 2;
    }


    @Override
    public DownloadBatch createBatch(List<DownloadTask> list) {
        return new OkDownloadBatch(list);
    }
}
