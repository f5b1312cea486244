/*
 * Drains a blocking deque of upload tasks on its own thread and sends each one to the server with
 * a synchronous HTTP call. Type 1 becomes a total POST, types 2 to 5 an append PUT, and type 6 a
 * delete-work request. After a success the task's database row and work directory are removed, the
 * last sync time is saved in seconds and UserManager is told. After the first failure the loop
 * stops and a toast is posted to the UI thread; the failed task's row stays in the database.
 * CloudUploadManager ends the loop through setRunning(false) together with a thread interrupt that
 * wakes take().
 */
package com.minovex.cloud.upload;

import android.text.TextUtils;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.analytics.Analytics;
import com.minovex.util.file.FileUtils;
import com.minovex.cache.entry.CacheHolder;
import com.minovex.cache.entry.CacheRecord;
import com.minovex.upload.task.AppendUploadProcessor;
import com.minovex.backup.task.EntityIdTask;
import com.minovex.backup.upload.TotalUploadProcessor;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;
import com.minovex.library.base.ToastUtil;
import com.minovex.restful.bean.BaseResponse;
import com.minovex.restful.bean.JsonResp;
import com.minovex.restful.bean.RespStatus;
import com.minovex.restful.bean.paint.PaintGroupRequest;
import com.minovex.restful.net.RequestFactory;
import com.minovex.restful.net.ResponseParser;

import java.io.IOException;
import java.util.concurrent.BlockingDeque;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class CloudUpLooper implements Runnable {

    /**
     * The deque is package-visible so CloudUploadManager can add to it and clear it directly.
     */
    final BlockingDeque<SyncUpTaskEntity> taskQueue;
    /**
     * Written from the manager's thread and read by the loop, so setRunning and isRunning go
     * through lock.
     */
    private boolean running;
    private final Object lock = new Object();

    CloudUpLooper(BlockingDeque<SyncUpTaskEntity> taskQueue) {
        this.taskQueue = taskQueue;
    }

    public void setRunning(boolean running) {
        synchronized (lock) {
            this.running = running;
        }
    }

    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    @Override
    public void run() {
        Logger.info("CloudUpLooper", "START");
        // Set on entry so the loop condition passes on the first check.
        running = true;
        while (isRunning()) {
            SyncUpTaskEntity task;
            try {
                // take() blocks while the queue is empty; an interrupt from stop() lands here and
                // ends the loop.
                task = taskQueue.take();
            } catch (InterruptedException ex) {
                Logger.warn("CloudUpLooper", "interrupted !");
                running = false;
                break;
            }
            int type = task.getTaskType();
            // The result starts as true, so a type outside 1 to 6 makes no request and its row is
            // removed as if it had succeeded.
            boolean uploadSuc = true;
            // 1: total upload, 2-5: append upload, 6: delete work
            if (type == 1) {
                CacheHolder recordHolder = new CacheHolder();
                // The holder is filled by uploadTotal on failure and passed to analytics as the
                // failure detail.
                uploadSuc = uploadTotal(task, recordHolder);
                if (uploadSuc) {
                    Analytics.DataSyncEvents.logUploadSuccess();
                } else {
                    Analytics.DataSyncEvents.logUploadFailure(recordHolder.record);
                }
            } else if (type == 2) {
                uploadSuc = uploadAppend(task);
            } else if (type == 3) {
                uploadSuc = uploadAppend(task);
            } else if (type == 4) {
                uploadSuc = uploadAppend(task);
            } else if (type == 5) {
                uploadSuc = uploadAppend(task);
            } else if (type == 6) {
                uploadSuc = uploadDelWork(task);
            }
            if (uploadSuc) {
                // Task records are removed only after a success, so a failed task is still in the
                // database when pending tasks are next loaded.
                removeTaskRecord(task);
                UserManager.updateLastSyncTime(System.currentTimeMillis() / 1000L);
                markSynced();
            } else {
                // Leaving the loop here means tasks still in the queue are not sent by this
                // looper.
                running = false;
                notifySyncFailed();
                break;
            }
        }
        running = false;
        Logger.info("CloudUpLooper", "END");
    }

    /**
     * The toast is posted through the UI thread helper because this method runs on the looper
     * thread.
     */
    private void notifySyncFailed() {
        ToastUtil.runOnUiThread(() -> showSyncFailedToast());
    }

    private static void showSyncFailedToast() {
        ToastUtil.show(R.string.pbn_sync_failed);
    }


    private void markSynced() {
        UserManager.notifyDataUploaded();
    }

    /**
     * Deletes the task row by id, then the work directory named by the cache key when the key is
     * non-empty; append and delete tasks without a key only lose their row.
     */
    private void removeTaskRecord(SyncUpTaskEntity task) {
        ColorImageRepository.getInstance().getDatabase().syncUpTaskDao().deleteById(task.getId());
        String cacheKey = task.getCacheFileKey();
        if (!TextUtils.isEmpty(cacheKey)) {
            FileUtils.deleteRecursively(WorkDirUtil.workDirFor(cacheKey));
        }
    }

    /**
     * The task's extra data is sent as the request body. A null body, an IOException, an unparsed
     * response or a response without success all return false, which stops the looper.
     */
    private boolean uploadDelWork(SyncUpTaskEntity task) {
        Logger.debug("CloudUpLooper", "realProcessDelWorkUpload");
        // The EntityIdTask is built from the task here.
        EntityIdTask idTask = new EntityIdTask(task);
        String bodyData = task.getExtraData();
        if (bodyData == null) {
            Logger.warn("CloudUpLooper", "call del work data fail");
            // quit all
            return false;
        }
        Request request = RequestFactory.buildDeleteWorkRequest(ColorImageRepository.baseUrl, bodyData);
        Call call = ColorImageRepository.getInstance().getHttpClient().newCall(request);
        try {
            Response response = call.execute();
            BaseResponse baseResponse = ResponseParser.parseResponse(response, JsonResp.class);
            if (baseResponse != null && baseResponse.isSuccess()) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // quit all
            return false;
        }
        return false;

    }

    /**
     * Needs a user id. The AppendUploadProcessor turns the task into a PaintGroupRequest that is
     * sent with PUT. A missing uid, a null body, an IOException or a failed response all return
     * false.
     */
    private boolean uploadAppend(SyncUpTaskEntity task) {
        Logger.debug("CloudUpLooper", "realProcessAppendUpload type=" + task.getTaskType());
        String uid = UserManager.getUserId();
        if (uid == null) {
            Logger.warn("CloudUpLooper", "get uid NULL");
            // quit all
            return false;
        }
        AppendUploadProcessor processor = new AppendUploadProcessor(task, uid);
        PaintGroupRequest bodyData = processor.process();
        if (bodyData == null) {
            Logger.warn("CloudUpLooper", "call append bean data fail");
            // quit all
            return false;
        }
        Request request = RequestFactory.buildUserSyncPutRequest(ColorImageRepository.baseUrl, bodyData);
        Call call = ColorImageRepository.getInstance().getHttpClient().newCall(request);
        try {
            Response response = call.execute();
            BaseResponse baseResponse = ResponseParser.parseResponse(response, JsonResp.class);
            if (baseResponse != null && baseResponse.isSuccess()) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // quit all
            return false;
        }
        return false;
    }

    /**
     * Needs a user id. TotalUploadProcessor builds the full request from the cache key's files and
     * it is sent with POST. On a failed response or an IOException a CacheRecord with code 200,
     * 201 or 202 is put into the holder. A missing uid or body returns false and sets no record.
     */
    private boolean uploadTotal(SyncUpTaskEntity task, CacheHolder holder) {
        Logger.debug("CloudUpLooper", "realProcessTotalUpload");
        String uid = UserManager.getUserId();

        if (uid == null) {
            Logger.warn("CloudUpLooper", "get uid NULL");
            // quit all
            return false;
        }

        String cacheKey = task.getCacheFileKey();
        TotalUploadProcessor processor = new TotalUploadProcessor(cacheKey, uid, holder);
        PaintGroupRequest bodyData = processor.buildResult();
        if (bodyData == null) {
            Logger.warn("CloudUpLooper", "call total bean data fail");
            return false;
        }

        Request request = RequestFactory.buildUserSyncPostRequest(ColorImageRepository.baseUrl, bodyData);
        Call call = ColorImageRepository.getInstance().getHttpClient().newCall(request);

        try {
            Response response = call.execute();
            BaseResponse baseResponse = ResponseParser.parseResponse(response, JsonResp.class);
            if (baseResponse == null || !baseResponse.isSuccess()) {
                CacheRecord record;
                if (baseResponse == null) {
                    // Code 200 marks a response that could not be parsed; the key keeps the HTTP
                    // status, for example "httpcode=500".
                    record = new CacheRecord(200);
                    record.key = "httpcode=" + response.code();
                } else {
                    // Code 201 marks a parsed response without success; the key is "code:message"
                    // from the status, or "null status" when there is none.
                    record = new CacheRecord(201);
                    RespStatus status = baseResponse.getStatus();
                    if (status != null) {
                        record.key = status.getCode() + ":" + status.getMessage();
                    } else {
                        record.key = "null status";
                    }
                }
                holder.setRecord(record);
                return false;
            }

            return true;
        } catch (IOException e) {
            String failMsg;
            // The cause's message is preferred because it is often more specific than the
            // wrapper's; code 202 records it.
            if (e.getCause() != null) {
                failMsg = e.getCause().getMessage();
            } else {
                failMsg = e.getMessage();
            }
            CacheRecord record = new CacheRecord(202);
            record.key = failMsg;
            holder.setRecord(record);
            e.printStackTrace();
            // quit all
            return false;
        }
    }

}
