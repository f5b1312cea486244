/*
 * Group of download tasks started, cancelled and observed together by index.
 */
package com.minovex.common.download;

public interface DownloadBatch {
    void start();

    void setListener(DownloadListener downloadListener);

    void cancel();

    int size();

    DownloadTask getTask(int index);
}
