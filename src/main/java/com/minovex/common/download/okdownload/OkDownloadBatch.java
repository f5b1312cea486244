/*
 * Runs a list of downloads through the OkDownload library. Each one is written to a new, randomly
 * named file in the app cache and copied to the task's path only when it completes. start creates
 * the temp files and one library task per entry, then enqueues them all. Each task's callback
 * reports progress, completion or error to the batch listener by list index. The temp file array
 * and library task array run parallel to taskList, so index i names the same download in all
 * three. cancel and the callbacks rely on start having filled those arrays.
 */
package com.minovex.common.download.okdownload;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.common.download.DownloadBatch;
import com.minovex.common.download.DownloadListener;
import com.minovex.common.download.DownloadTask;
import com.minovex.util.file.FileUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

class OkDownloadBatch implements DownloadBatch {
    private com.liulishuo.okdownload.DownloadTask[] okTasks;
    private DownloadListener listener;
    private final List<DownloadTask> taskList;
    /**
     * One temp file per task, filled by prepareFiles; null until start runs.
     */
    private File[] files;

    OkDownloadBatch(List<DownloadTask> taskList) {
        this.taskList = taskList;
    }

    // 用临时文件保存，下载完成再拷贝
    private void prepareFiles() {
        File root = getCacheDir2();
        if (!root.exists()) {
            root.mkdirs();
        }
        int size = taskList.size();
        File[] files = new File[size];

        for (int i = 0; i < size; i++) {
            // A UUID with its dashes removed gives a 32-character hex name, so two tasks almost
            // never share a temp file.
            File file = new File(root, UUID.randomUUID().toString().replaceAll("-", ""));
            if (file.exists()) {
                file.delete();
            }
            files[i] = file;
        }

        this.files = files;
    }

    /**
     * Shared temp directory inside the app cache directory.
     */
    static File getCacheDir2() {
        return new File(App.getInstance().getCacheDir(), "download_cache");
    }

    @Override
    public void start() {
        int size = taskList.size();
        okTasks = new com.liulishuo.okdownload.DownloadTask[size];
        // 准备 Files
        prepareFiles();
        // build
        for (int i = 0; i < taskList.size(); i++) {
            DownloadTask task = taskList.get(i);
            File file = files[i];
            // Progress is reported at most every 30 ms. passIfAlreadyCompleted lets the library
            // finish without downloading again when it already considers this file complete.
            com.liulishuo.okdownload.DownloadTask.Builder builder = new com.liulishuo.okdownload.DownloadTask.Builder(task.url, file)
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(true);
            com.liulishuo.okdownload.DownloadTask okTask = null;
            try {
                okTask = builder.build();
            } catch (IllegalArgumentException e) {
                Logger.error("OkColorDownloadCall", "build task err", e);
                if (file.exists()) {
                    Logger.warn("OkColorDownloadCall", "try delete file and retry build");
                    file.delete();
                }
            }
            if (okTask == null) {
                okTask = builder.build();
            }
            okTasks[i] = okTask;
        }
        // start
        for (int i = 0; i < size; i++) {
            // Effectively final copy of i, so each callback reports its own task's index.
            int finalI = i;
            okTasks[i].enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener1() {
                @Override
                public void connected(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long contentLength, long currentOffset) {

                }

                @Override
                public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
                    // The listener can be set or replaced at any time; while it is null, events
                    // are dropped.
                    if (listener != null) {
                        listener.onProgress(OkDownloadBatch.this, finalI, currentOffset, totalLength);
                    }
                }

                @Override
                public void taskEnd(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception e, com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model model) {
                    // On completion, any existing file at the destination is replaced with a copy
                    // of the temp file, and the temp file is deleted before the listener is
                    // notified.
                    if (cause.equals(EndCause.COMPLETED)) {
                        File file = files[finalI];
                        DownloadTask downloadTask = taskList.get(finalI);
                        File dest = new File(downloadTask.path);
                        if (dest.exists()) {
                            dest.delete();
                        }
                        FileUtils.copyFile(file, dest);
                        file.delete();
                        if (listener != null) {
                            listener.onComplete2(OkDownloadBatch.this, finalI);
                        }
                    } else if (cause.equals(EndCause.CANCELED)) {
                        //进度条不用处理
                        files[finalI].delete();
                    } else {
                        // Any end cause other than completion or cancellation deletes the temp
                        // file and passes the cause's enum name as the reason. Cancellation also
                        // deletes the file but sends no callback.
                        files[finalI].delete();
                        if (listener != null) {
                            listener.onError2(OkDownloadBatch.this, finalI, cause.name());
                        }
                    }
                }

                @Override
                public void retry(com.liulishuo.okdownload.DownloadTask task, ResumeFailedCause cause) {

                }

                @Override
                public void taskStart(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model taskInfo) {

                }
            });
        }
    }

    @Override
    public void cancel() {
        // Cancels every library task that start built.
        com.liulishuo.okdownload.DownloadTask.cancel(okTasks);
    }

    @Override
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public int size() {
        return taskList.size();
    }

    @Override
    public DownloadTask getTask(int index) {
        return taskList.get(index);
    }

}
