/*
 * Turns one queued sync-up task into a PaintGroupRequest body; call() just delegates to process().
 * process() picks a path by task type: hint and badge tasks only parse the entity's extra string,
 * while work and bonus tasks read the work directory named by its cache key. In that directory
 * each stored work becomes a WorkItemRequest, with its thumbnail first uploaded through a signed
 * URL when no URL is stored. The meta file adds install time, bonus, group, hint and badge fields.
 * A null result comes only from a failed thumbnail upload; other missing data yields empty or
 * default fields.
 */
package com.minovex.upload.task;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.cloud.upload.WorkDirUtil;
import com.minovex.cloud.upload.WorkStorage;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.common.util.FileMd5Util;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.SyncUpTaskEntity;
import com.minovex.restful.bean.UrlResp;
import com.minovex.restful.bean.paint.PaintGroupRequest;
import com.minovex.restful.bean.paint.WorkItemRequest;
import com.minovex.restful.net.CdnUploader;
import com.minovex.restful.net.RequestFactory;
import com.minovex.restful.net.ResponseParser;
import com.minovex.util.file.FileUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * 单独处理某种类型sync值上传
 * 2种情况：
 * 1. 正常指令cache，处理cache，生成requestBean
 * 2. 其他指令，比如提示
 */
public class AppendUploadProcessor implements Callable<PaintGroupRequest> {
    /**
     * Queued task whose type, extra string and cache key choose and feed each path; it is only
     * read here, never changed.
     */
    private final SyncUpTaskEntity entity;
    /**
     * Auth token, used only in the upload-sign request built in uploadImage.
     */
    private final String token;

    public AppendUploadProcessor(SyncUpTaskEntity entity, String token) {
        this.entity = entity;
        this.token = token;
    }

    @Override
    public PaintGroupRequest call() throws Exception {
        return process();
    }

    /**
     * Dispatches on the type set by the prepare tasks (work 2, hint 3, bonus 4, badge 5): 2 and 4
     * share the cache-directory path, 3 and 5 only parse extra data. Any other type throws instead
     * of returning an empty request.
     */
    public PaintGroupRequest process() {
        int taskType = entity.getTaskType();
        switch (taskType) {
            // work, bonus
            case 2:
            case 4:
                return processDataFromCache();

            // hint
            case 3:
                return processHint();

            // badge
            case 5:
                return processBadge();

            default:
                throw new RuntimeException("bad call " + taskType);
        }
    }

    /**
     * Builds a request carrying only extras, parsed from the entity's extra string as a JSON
     * array. A null string or a parse failure leaves extras unset and still returns the bean,
     * never null.
     */
    private PaintGroupRequest processBadge() {
        Logger.d("AppendUploadProcessor", "processBadge");

        PaintGroupRequest bean = new PaintGroupRequest();
        String extraData = entity.getExtraData();
        if (extraData == null) {
            return bean;
        }
        try {
            bean.setExtras(new JSONArray(extraData));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Parses the extra string as a decimal count, so "7" sends hint 7. Null or non-numeric text
     * falls back to 0, which is still sent.
     */
    private PaintGroupRequest processHint() {
        Logger.d("AppendUploadProcessor", "processHint");

        PaintGroupRequest bean = new PaintGroupRequest();
        String extraData = entity.getExtraData();
        int hintCount = 0;
        if (extraData != null) {
            try {
                hintCount = Integer.valueOf(extraData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bean.setHint(hintCount);
        return bean;
    }

    /**
     * Reads works first, then the single meta file. An empty key skips all reads and returns a
     * blank request. A failed thumbnail upload returns null rather than a bean with a partial work
     * list.
     */
    private PaintGroupRequest processDataFromCache() {
        Logger.d("AppendUploadProcessor", "processDataFromCache");

        String cacheKey = entity.getCacheFileKey();
        if (TextUtils.isEmpty(cacheKey)) {
            Logger.e("AppendUploadProcessor", "no cache key");
            // don't need request server
            return new PaintGroupRequest();
        }
        WorkStorage workStorage = new WorkStorage(WorkDirUtil.workDirFor(cacheKey));
        PaintGroupRequest bean = new PaintGroupRequest();

        // set myworks
        String[] workIdList = workStorage.listWorkIds();
        // A missing or empty id list takes the else branch, which sends an empty works array
        // instead of null.
        if (workIdList != null && workIdList.length > 0) {
            Logger.d("AppendUploadProcessor", "process mywork");
            List<WorkItemRequest> workList = processImages(workStorage, workIdList);
            // accept myworks null only
            if (workList == null) {
                Logger.w("AppendUploadProcessor", "proccess myworks failed");
                return null;
            }
            WorkItemRequest[] arr = new WorkItemRequest[workList.size()];
            workList.toArray(arr);
            bean.setWorks(arr);
        } else {
            // myworks be null
            bean.setWorks(new WorkItemRequest[0]);
            Logger.d("AppendUploadProcessor", "empty mywork");
        }

        // set extra: single meta
        WorkStorage.WorkMeta meta = workStorage.readMeta();
        // Meta is optional; without it only works are set. installTime and hint are copied only
        // when present, keeping bean defaults otherwise, while bonus ids, group number and bonuses
        // are copied unconditionally.
        if (meta != null) {
            if (meta.installTime != null) {
                bean.setInstalledTimestamp(meta.installTime);
            }
            bean.setBonusIds(meta.bonusIdList);
            bean.setGroupNumber(meta.groupNumber);
            if (meta.hint != null) {
                bean.setHint(meta.hint);
            }

            if (meta.badge != null) {
                try {
                    // A malformed badge string is logged and skipped; the bonuses below are still
                    // applied.
                    bean.setExtras(new JSONArray(meta.badge));
                } catch (Exception e) {
                    Logger.e("AppendUploadProcessor", "parse badgeJsonArrayData err");
                    Logger.w(meta.badge);
                    e.printStackTrace();
                }
            }
            bean.setBonuses(meta.bonus);
        } else {
            Logger.d("AppendUploadProcessor", "empty extra");
        }
        return bean;
    }

    /**
     * Converts ids in array order and, if the thread is interrupted, stops early and returns the
     * items gathered so far. A null item aborts the whole batch with null. A DEFAULT item marks
     * unusable local data, so its directory is deleted, yet the shared DEFAULT instance is still
     * added to the list.
     */
    private List<WorkItemRequest> processImages(WorkStorage workStorage, String[] workIdList) {
        int imgCount = workIdList.length;
        Logger.d("AppendUploadProcessor", "processImgs count=" + imgCount);
        // Starts at -1 because the loop pre-increments, so the first pass handles index 0.
        int index = -1;
        List<WorkItemRequest> list = new LinkedList<>();
        while (++index < imgCount) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            String workId = workIdList[index];
            Logger.d("AppendUploadProcessor", "process img " + index + "  " + workId);
            WorkItemRequest itemDataEntityItem = processImage(workStorage, workId);
            if (itemDataEntityItem == null) {
                return null;
            } else if (itemDataEntityItem == WorkItemRequest.DEFAULT) {
                File workDir = workStorage.workDir(workId);
                Logger.w("AppendUploadProcessor", "delete bad cache img id=" + workId);
                FileUtils.deleteRecursively(workDir);
            }
            list.add(itemDataEntityItem);
        }
        return list;
    }

    /**
     * Returns null only when the thumbnail upload fails. It returns DEFAULT when there is no
     * extra, no fill steps, or neither a stored URL nor a thumb file. Otherwise it returns a
     * filled item; a state 2 item keeps progress and URL null.
     */
    private WorkItemRequest processImage(WorkStorage workStorage, String workId) {
        Logger.d("AppendUploadProcessor", "processImg " + workId);
        WorkStorage.WorkExtra workExtra = workStorage.readExtra(workId);
        if (workExtra == null) {
            Logger.w("AppendUploadProcessor", "null imgExtra");
            return WorkItemRequest.DEFAULT;
        }
        long createTs = workExtra.lastModify;
        int state = workExtra.state;
        int[] progress = null;
        String url = null;

        // state 2: info file exists, no progress and no image to upload
        if (state != 2) {
            List<FillStep> fillSteps = workStorage.readExecuted(workId);
            if (fillSteps == null || fillSteps.isEmpty()) {
                return WorkItemRequest.DEFAULT;
            }

            int stepSize = fillSteps.size();
            progress = new int[stepSize];
            for (int i = 0; i < stepSize; i++) {
                FillStep fillStep = fillSteps.get(i);
                // Keeps only the low 24 bits of each color id, so 0xFF123456 is sent as 0x123456;
                // the order follows the executed fill steps.
                progress[i] = fillStep.colorId & 0xffffff;
            }
        }
        if (state != 2) {
            // A non-empty stored URL skips the upload entirely.
            url = workStorage.readUrl(workId);
            if (!TextUtils.isEmpty(url)) {
                Logger.d("AppendUploadProcessor", "url exists");
            } else {
                File thumbFile = workStorage.thumbFile(workId);
                if (!thumbFile.exists()) {
                    return WorkItemRequest.DEFAULT;
                } else {
                    String uploadedUrl = uploadImage(thumbFile);
                    if (uploadedUrl == null) {
                        Logger.w("AppendUploadProcessor", "processUploadImg fail");
                        return null;
                    } else {
                        // The URL is saved before the thumbnail is deleted, because once the file
                        // is gone the stored URL is the only source for this artifact.
                        workStorage.saveWork(workId, null, null, uploadedUrl, null);
                        // free
                        thumbFile.delete();
                    }
                    url = uploadedUrl;
                }
            }
        }

        WorkItemRequest itemBean = new WorkItemRequest();
        itemBean.setArtifact(url);
        itemBean.setLastModified(createTs);
        itemBean.setPaintId(workId);
        itemBean.setProgress(progress);
        itemBean.setState(state);
        return itemBean;
    }

    /**
     * Asks the server for a signed upload URL keyed by the file's MD5 and PNG type, then sends the
     * file there through CdnUploader. The upload is accepted only if the returned etag equals the
     * local MD5. Returns that URL without its query, or null on any failure: a request error, an
     * unsuccessful response, a missing URL, a null or mismatched etag, or an unparsable URL.
     */
    private String uploadImage(File thumbFile) {
        Logger.d("AppendUploadProcessor", "processUploadImg " + thumbFile);
        String md5 = FileMd5Util.md5(thumbFile);
        String mimeType = "image/png";
        // Initialises the repository before its static baseUrl and its client are read below.
        ColorImageRepository.getInstance().init();
        Request urlReq = RequestFactory.buildUploadSignRequest(
                ColorImageRepository.baseUrl
                , token
                , md5
                , mimeType);
        OkHttpClient client = ColorImageRepository.getInstance().getHttpClient();
        String uploadUrl;
        try {
            Response rsp = client.newCall(urlReq).execute();
            UrlResp bean = ResponseParser.parseResponse(rsp, UrlResp.class);
            if (bean == null || !bean.isSuccess()) {
                Logger.e("AppendUploadProcessor", "getPreUploadUrl err!");
                return null;
            }
            // Any exception from the call, the parsing or this lookup is caught below and becomes
            // null.
            uploadUrl = bean.getData().getUrl();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Logger.d("AppendUploadProcessor", "getPreUploadUrl " + uploadUrl);

        if (uploadUrl == null) {
            Logger.w("AppendUploadProcessor", "can not resolve upload url");
            return null;
        }

        String etag = CdnUploader.uploadToCdn(client, uploadUrl, thumbFile, mimeType);
        if (etag == null) {
            Logger.w("AppendUploadProcessor", "etag not valid");
            return null;
        }
        // String.equals is exact and case-sensitive, so an etag differing only in hex case or in
        // surrounding quotes counts as a mismatch.
        if (etag.equals(md5)) {
            Logger.i("AppendUploadProcessor", "upload success " + uploadUrl);
            String purify = removeUrlGetParams(uploadUrl);
            if (TextUtils.isEmpty(purify)) {
                Logger.w("AppendUploadProcessor", "process removeUrlGetParams FAIL!");
                return null;
            }
            return purify;
        } else {
            Logger.e("AppendUploadProcessor", "upload response etag=" + etag + ", fileMd5=" + md5 + "   err!!!!");
        }
        return null;
    }

    /**
     * Rebuilds the URL from scheme, host, port and encoded path only, dropping query, fragment and
     * user info; a URL ending in "?sig=abc" comes back without it. Returns null if okhttp cannot
     * parse the input.
     */
    private static String removeUrlGetParams(String uploadUrl) {
        HttpUrl u = HttpUrl.parse(uploadUrl);
        if (u == null) {
            return null;
        }
        HttpUrl url = new HttpUrl.Builder()
                .host(u.host())
                .port(u.port())
                .scheme(u.scheme())
                .encodedPath(u.encodedPath())
                .build();
        return url.toString();
    }

}
