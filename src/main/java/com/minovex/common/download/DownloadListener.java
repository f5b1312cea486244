/*
 * Per-task callbacks for a batch; index is the task's position in the batch's list.
 */
package com.minovex.common.download;

public interface DownloadListener {
    void onProgress(DownloadBatch downloadBatch, int index, long currentOffset, long totalLength);

    void onComplete2(DownloadBatch downloadBatch, int index);

    void onError2(DownloadBatch downloadBatch, int index, String reason);
}
