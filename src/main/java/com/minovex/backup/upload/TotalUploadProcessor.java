/*
 * Turns a backup directory written by BackupUtil into a PaintGroupRequest. buildResult lists the
 * stored work ids, converts each one through processImages and processImg, and copies the WorkMeta
 * fields into the request. For in-progress works, progress comes from a stored JSON int array or
 * from the executed fill steps. The artifact url is either already stored or obtained by uploading
 * the thumbnail: a signed upload url is requested, the file is sent to the CDN, the returned etag
 * is checked against the file's MD5, and the query is stripped. Each upload failure is reported to
 * the CacheHolder as a CacheRecord with a numeric code.
 */
package com.minovex.backup.upload;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.cloud.upload.WorkDirUtil;
import com.minovex.cloud.upload.WorkStorage;
import com.minovex.cache.entry.CacheHolder;
import com.minovex.cache.entry.CacheRecord;
import com.minovex.util.file.FileUtils;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.common.util.FileMd5Util;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.RespStatus;
import com.minovex.restful.bean.UrlResp;
import com.minovex.restful.bean.paint.PaintGroupRequest;
import com.minovex.restful.bean.paint.WorkItemRequest;
import com.minovex.restful.net.CdnUploader;
import com.minovex.restful.net.RequestFactory;
import com.minovex.restful.net.ResponseParser;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class TotalUploadProcessor implements Callable {

    private final WorkStorage backup;
    private final String uploadUrl;
    /**
     * Receives a CacheRecord whenever uploadImage fails; nothing else in this class writes to it.
     */
    private CacheHolder listener;

    @Override
    public Object call() throws Exception {
        return buildResult();
    }

    public TotalUploadProcessor(String fileKey, String uploadUrl, CacheHolder listener) {
        // fileKey is the cache key that TotalUploadPrepare stored, so this reopens the directory
        // that BackupUtil filled.
        File taskDir = WorkDirUtil.workDirFor(fileKey);
        backup = new WorkStorage(taskDir);
        this.uploadUrl = uploadUrl;
        this.listener = listener;
    }

    public PaintGroupRequest buildResult() {
        PaintGroupRequest result = new PaintGroupRequest();

        Logger.debug("TotalUploadProcessor", "call");

        // processImages
        String[] workIdList = backup.listWorkIds();
        // A missing or empty id list is not an error; the request is still built with an empty
        // works array plus the metadata.
        if (workIdList != null && workIdList.length > 0) {
            Logger.debug("TotalUploadProcessor", "call mywork");
            List<WorkItemRequest> works = processImages(workIdList, listener);
            if (works != null) {
                WorkItemRequest[] arr = new WorkItemRequest[works.size()];
                works.toArray(arr);
                result.setWorks(arr);
            } else {
                Logger.warn("TotalUploadProcessor", "proccess myworks failed");
                // A null from processImages means a thumbnail upload failed, so the whole request
                // is abandoned rather than sent without those works.
                return null;
            }

        } else {
            result.setWorks(new WorkItemRequest[0]);
            Logger.debug("TotalUploadProcessor", "empty mywork");
        }
        // processExtra
        WorkStorage.WorkMeta extra = backup.readMeta();
        // If there is no readable meta, the request carries only the works.
        if (extra != null) {
            result.setInstalledTimestamp(extra.installTime);
            result.setBonusIds(extra.bonusIdList);
            result.setGroupNumber(extra.groupNumber);
            result.setHint(extra.hint);
            // The badge string is parsed as a JSON array. If parsing fails, extras stay unset and
            // the rest of the request is still returned.
            try {
                JSONArray jsonObject = new JSONArray(extra.badge);
                result.setExtras((jsonObject));
            } catch (Exception e) {
                Logger.error("TotalUploadProcessor", "parse badgeJsonArrayData err");
                Logger.warn(extra.badge);
                e.printStackTrace();
            }
            result.setBonuses(extra.bonus);
        } else {
            Logger.debug("TotalUploadProcessor", "empty extra");
        }

        return result;
    }

    /**
     * Each id has three outcomes. A null aborts the loop and returns null. The shared DEFAULT
     * sentinel, compared by identity, deletes that work's directory and skips the work. Any other
     * item is kept. If the thread is interrupted, the items gathered so far are returned, not
     * null.
     */
    private List<WorkItemRequest> processImages(String[] workIdList, CacheHolder listener) {
        int count = workIdList.length;

        Logger.debug("TotalUploadProcessor", "processImgs count=" + count);

        List<WorkItemRequest> result = new LinkedList<>();
        for (int i = 0; i < count; i++) {
            if (Thread.currentThread().isInterrupted()) {
                return result;
            }
            String imgId = workIdList[i];
            Logger.debug("TotalUploadProcessor", "process img " + i + "  " + imgId);
            WorkItemRequest imgData = processImg(imgId, listener);
            if (imgData == null) {
                return null;
            } else if (imgData == WorkItemRequest.DEFAULT) {
                // 发现坏的缓存，清理
                File workDir = backup.workDir(imgId);
                // The whole work directory is removed recursively, and the work is left out of the
                // request.
                Logger.warn("TotalUploadProcessor", "delete bad cache img id=" + imgId);
                FileUtils.deleteRecursively(workDir);
            } else {
                result.add(imgData);
            }

        }
        return result;
    }

    /**
     * Returns DEFAULT for unusable data: no extra, bad progress JSON, no executed steps, or
     * neither url nor thumbnail. It returns null only when a thumbnail upload fails, and that
     * stops the whole batch.
     */
    private WorkItemRequest processImg(String imgId, CacheHolder listener) {
        Logger.debug("TotalUploadProcessor", "processImg " + imgId);
        WorkStorage.WorkExtra imgExtra = backup.readExtra(imgId);
        if (imgExtra == null) {
            Logger.warn("TotalUploadProcessor", "null imgExtra");
            return WorkItemRequest.DEFAULT;
        }
        final long lastModifiedTimestamp = imgExtra.lastModify;
        int state = imgExtra.state;
        int[] progress = null;
        // Completed works (state 2) get neither progress nor url.
        if (state == 2) {
            // 不用progress
        } else {
            if (imgExtra.progress != null) {
                try {
                    progress = GsonUtil.fromJson(imgExtra.progress, int[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return WorkItemRequest.DEFAULT;
                }
            } else {
                List<FillStep> executed = backup.readExecuted(imgId);
                if (executed == null || executed.isEmpty()) {
                    return WorkItemRequest.DEFAULT;
                }
                int size = executed.size();
                progress = new int[size];
                for (int i = 0; i < size; i++) {
                    // Only the low 24 bits of each step's color id are kept, e.g. 0xFF336699
                    // becomes 0x336699.
                    progress[i] = executed.get(i).colorId & 0xFFFFFF;
                }
            }
        }

        String url = null;
        if (state == 2) {
            // 不用url
        } else {
            // 上传图片才用url
            url = backup.readUrl(imgId);

            // A stored url is reused as is. This covers thumbnails uploaded on an earlier run and
            // the thumbnail paths that BackupUtil puts in the url slot.
            if (!TextUtils.isEmpty(url)) {
                Logger.debug("TotalUploadProcessor", "url exists");
            } else {
                File thumbFile = backup.thumbFile(imgId);
                if (thumbFile.exists()) {
                    url = uploadImage(thumbFile, listener);
                    if (url != null) {
                        // 写回url
                        backup.saveWork(imgId, null, null, url, null);
                        // The url is saved before the thumbnail is deleted, so a later run over
                        // the same directory finds the url and does not upload again.
                        thumbFile.delete();
                    } else {
                        Logger.warn("TotalUploadProcessor", "processUploadImg fail");
                        return null;
                    }
                } else {
                    // With no url and no thumbnail there is nothing to send as the artifact, so
                    // the work is treated as bad cache.
                    return WorkItemRequest.DEFAULT;
                }
            }
        }

        WorkItemRequest imgItem = new WorkItemRequest();
        imgItem.setArtifact(url);
        imgItem.setLastModified(lastModifiedTimestamp);
        imgItem.setPaintId(imgId);
        imgItem.setProgress(progress);
        imgItem.setState(state);
        return imgItem;
    }

    private String uploadImage(File aimFile, CacheHolder listener) {
        Logger.debug("TotalUploadProcessor", "processUploadImg " + aimFile);
        // The MD5 is computed first because it is used twice: it is sent when asking for the
        // signed url, and later compared with the CDN etag.
        final String fileMd5 = FileMd5Util.md5(aimFile);

        ColorImageRepository.getInstance().init();
        Request request = RequestFactory.buildUploadSignRequest(ColorImageRepository.baseUrl, uploadUrl, fileMd5, "image/png");

        OkHttpClient okHttpClient = ColorImageRepository.getInstance().getHttpClient();
        String uploadImgUrl = null;
        try {
            Response response = okHttpClient.newCall(request).execute();
            UrlResp urlResp = ResponseParser.parseResponse(response, UrlResp.class);
            // Code 100 means the response could not be parsed, and the key holds the HTTP status.
            // Code 101 means the server answered without success, and the key holds its status
            // code and message, or "null status".
            if (urlResp == null || !urlResp.isSuccess()) {
                CacheRecord record;
                if (urlResp == null) {
                    record = new CacheRecord(100);
                    record.key = "httpcode=" + response.code();
                } else {
                    record = new CacheRecord(101);
                    RespStatus status = urlResp.getStatus();
                    if (status == null) {
                        record.key = "null status";
                    } else {
                        record.key = status.getCode() + ":" + status.getMessage();
                    }
                }

                Logger.error("TotalUploadProcessor", "getPreUploadUrl err!");
                listener.setRecord(record);
                return null;
            }
            uploadImgUrl = urlResp.getData().getUrl();
        } catch (Exception e) {
            // Any exception here gives code 102. The key is the cause's message when there is a
            // cause, otherwise the exception's own message.
            e.printStackTrace();
            String causeM = e.getMessage();
            Throwable throwable = e.getCause();
            if (throwable != null) {
                causeM = throwable.getMessage();
            }
            CacheRecord record = new CacheRecord(102);
            record.key = causeM;
            listener.setRecord(record);
            return null;
        }

        Logger.debug("TotalUploadProcessor", "getPreUploadUrl " + uploadImgUrl);

        // A successful response that carries no url gives code 103.
        if (uploadImgUrl == null) {
            //返回的不是成功的，理解为url不对
            Logger.warn("TotalUploadProcessor", "can not resolve upload url");
            listener.setRecord(new CacheRecord(103));
            return null;
        }
        // A null etag from uploadToCdn gives code 104.
        String etag = CdnUploader.uploadToCdn(okHttpClient, uploadImgUrl, aimFile, "image/png");
        if (etag == null) {
            //文件可能不对
            Logger.warn("TotalUploadProcessor", "etag not valid");
            CacheRecord record = new CacheRecord(104);
            listener.setRecord(record);
            return null;
        }

        // The CDN etag must equal the local MD5. A mismatch gives code 105 keyed with both values,
        // and so does a url that removeUrlGetParams cannot rebuild.
        if (etag.equals(fileMd5)) {
            Logger.info("TotalUploadProcessor", "upload success " + uploadImgUrl);
            String result = removeUrlGetParams(uploadImgUrl);
            if (TextUtils.isEmpty(result)) {
                Logger.warn("TotalUploadProcessor", "call removeUrlGetParams FAIL!");
                CacheRecord record = new CacheRecord(105);
                record.key = uploadImgUrl;
                listener.setRecord(record);
                return null;
            }
            return result;
        } else {
            Logger.error("TotalUploadProcessor", "upload response etag=" + etag + ", fileMd5=" + fileMd5 + "   err!!!!");
            CacheRecord record = new CacheRecord(105);
            record.key = etag + "," + fileMd5;
            listener.setRecord(record);
            return null;
        }


    }

    /**
     * Rebuilds the URL from its scheme, host, port and encoded path only, so the query string,
     * fragment and any user info are dropped. The result is the artifact stored and sent for the
     * work. Returns null when okhttp cannot parse the input.
     */
    private static String removeUrlGetParams(String uploadImgUrl) {
        HttpUrl httpUrl = HttpUrl.parse(uploadImgUrl);
        if (httpUrl == null) {
            return null;
        }

        return new HttpUrl.Builder()
                .host(httpUrl.host())
                .port(httpUrl.port())
                .scheme(httpUrl.scheme())
                .encodedPath(httpUrl.encodedPath())
                .build().toString();
    }

}
