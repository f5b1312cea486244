/*
 * Creates download batches from task lists and reports one task's status as an int.
 */
package com.minovex.common.download;

import java.util.List;

public interface DownloadManager {
    DownloadBatch createBatch(List<DownloadTask> list);

    int getStatus(DownloadTask downloadTask);
}
