/*
 * Loads everything needed to show one coloring picture and reports each stage to a LoadListener.
 * load() cancels earlier work, then takes a local path (LocalImgTask) or a remote path
 * (ImgDetailTask fetches the detail, CacheCheckTask compares cached files with recorded URLs, then
 * a DownloadBatch fetches what is missing). The paths end in loadClassify, which attaches the
 * stored classify type and calls onSuccess, or in notifyError. The task fields hold the in-flight
 * chain so each step and cancelAll can cancel its predecessor, and DownloadCallback drives the
 * progress bar until the batch finishes.
 */
package com.minovex.business.color.draw;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.widget.ProgressBar;

import com.debug.log.Logger;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.cloud.user.UserManager;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.download.DownloadBatch;
import com.minovex.common.download.DownloadListener;
import com.minovex.common.download.DownloadTask;
import com.minovex.common.download.okdownload.OkDownloadManager;
import com.minovex.common.util.CrashReporter;
import com.minovex.common.util.Optional;
import com.minovex.data.category.AsyncColorDao;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgUrlsEntity;
import com.minovex.data.db.entities.TimerEntity;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.decode.ImgEntityDecoder;
import com.minovex.fill.model.PictureDetail;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ImageDownloader {

    /**
     * Reset to 0 before a download batch starts, then driven by DownloadCallback.onProgress as a
     * value from 0 to 100.
     */
    private ProgressBar progressBar;

    /**
     * May stay null; every notify method checks it before calling.
     */
    private LoadListener listener;

    public ImageDownloader(ProgressBar bar) {
        this.progressBar = bar;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    private static final String TAG = "DownloaderUI2";

    /**
     * Subscription of the current classify query; disposed before a new query and by cancelAll so
     * a stale result cannot reach the listener.
     */
    private Disposable disposable;

    /**
     * Each task field holds the latest instance of its stage so the next stage, a new load or
     * cancelAll can cancel it.
     */
    private LocalImgTask localTask;
    private ImgDetailTask detailTask;
    private CacheCheckTask cacheTask;
    private DownloadBatch downloadTask;
    /**
     * Assigned when a download starts; saveStatus writes finished URLs through it, so saveStatus
     * relies on startDownload having run first.
     */
    private AsyncColorDao localStore;
    /**
     * Listener of the current batch; cancelling it makes late progress, completion and error
     * callbacks return early.
     */
    private DownloadCallback callback;

    /**
     * Cancels the batch listener before the batch itself so callbacks arriving during teardown are
     * already ignored; the detail task is asked to stop without interrupting its thread, the
     * others with interruption.
     */
    public void cancelAll() {
        if (callback != null) {
            callback.cancel();
        }
        if (detailTask != null) {
            detailTask.cancel(false);
        }
        if (localTask != null) {
            localTask.cancel(true);
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Starts the local or remote path for one image id. The logged-in flag and whether the cached
     * detail file existed are captured before the task runs, because the callback uses them to
     * decide whether the local detail may be used.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadImage(String imageId, final boolean fromLocal) {

        if (detailTask != null) {
            detailTask.cancel(true);
        }
        if (localTask != null) {
            localTask.cancel(true);
        }

        final boolean loggedIn = UserManager.getUserId() != null;
        final boolean localExists = CacheFiles.getImgBeanFile(imageId).exists();

        if (fromLocal) {
            // Runs loadLocal off the main thread; onPostExecute on the main thread decides whether
            // the result can be used directly.
            localTask = new LocalImgTask() {
                @Override
                protected void onPostExecute(PictureDetail bean) {
                    super.onPostExecute(bean);
                    Logger.info(TAG, "load local image success=" + (bean != null));
                    if (bean != null) {
                        // A logged-in user with no cached detail file at load time is sent down
                        // the remote path, after the detail file for this id is deleted.
                        if (loggedIn && !localExists) {
                            CacheFiles.getImgBeanFile(bean.getId()).delete();
                            loadImage(imageId, false);
                            return;
                        }
                        // Local detail is used as is, with saved=true and no cache check or
                        // download.
                        loadClassify(bean, true);
                    } else {
                        Logger.warn(TAG, "bad local img, refresh it");
                        // A null local result is retried through the remote path; the recursive
                        // call cancels the stale task fields first.
                        loadImage(imageId, false);
                    }
                }
            };
            localTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageId);
        } else {
            // Remote path: the task publishes progress only when it must query the repository,
            // which surfaces here as onDownloadStart.
            detailTask = new ImgDetailTask() {
                @Override
                protected void onPostExecute(PictureDetail bean) {
                    // An incomplete detail is treated like a missing one and reported with
                    // urlRecord=false, which also sends it to CrashReporter.
                    if (bean == null || !ImgEntityDecoder.isDataComplete(bean)) {
                        notifyError(bean, false,
                                new Exception("query img detail fail for " + imageId));
                    } else {
                        checkCache(bean);
                    }
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    notifyDownloading();
                }
            };
            detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageId);
        }

    }

    /**
     * Cancels every earlier stage before checking which files are usable, so only the newest
     * detail can reach startDownload.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkCache(final PictureDetail img) {
        if (detailTask != null) {
            detailTask.cancel(true);
        }
        if (localTask != null) {
            localTask.cancel(true);
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }

        // colorType 2 is the only type that needs the colored file; the same flag is carried into
        // the cache check, the download and the callback.
        final boolean includeColored = img.getColorType() == 2;
        cacheTask = new CacheCheckTask(includeColored) {
            @Override
            protected void onPostExecute(CacheStatus status) {
                startDownload(img, status, includeColored);
            }
        };
        cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, img);
    }

    /**
     * Either finishes from cache or queues one DownloadTask per missing file, with ids 1 origin, 0
     * region and 2 colored that saveStatus later maps back to URL columns. A null URL reports an
     * error and returns before any batch is created.
     */
    private void startDownload(PictureDetail img,
                               CacheStatus status, boolean includeColored) {

        localStore = ColorImageRepository.getInstance().getClassifyDao();

        if (downloadTask != null) {
            downloadTask.cancel();
        }

        // Colored counts as ready when the picture does not need it, since CacheCheckTask leaves
        // coloredReady false in that case.
        boolean ready1 = status.originReady;
        boolean ready2 = status.regionReady;
        boolean ready3 = !includeColored || status.coloredReady;
        if (ready1 && ready2 && ready3) {
            // has been downloaded
            loadClassify(img, true);
            return;
        }

        List<DownloadTask> tasks = new LinkedList<>();

        if (!status.originReady) {
            String url = null;
            // The source URL follows the same FillConfig switch as CacheCheckTask, so the file is
            // downloaded from the URL it will later be compared against.
            if (FillConfig.isOverridden()) {
                url = img.getPdf();
            } else {
                url = img.getOrigin();
            }
            if (url == null) {
                notifyError(img, false,
                        new IOException("bad origin url for " + img.getId()));
                return;
            }
            File file = CacheFiles.getImageFile(img.getId());
            DownloadTask task = new DownloadTask(1, url,
                    file.getAbsolutePath());
            // A status of 1 or 3 from the download manager, logged as a checksum mismatch or a bad
            // file, deletes the existing file before the task is queued.
            int state = OkDownloadManager.getInstance().getStatus(task);
            if (state == 1) {
                Logger.error(TAG, "MD5 Not Match for origin file");
                file.delete();
            } else if (state == 3) {
                Logger.error(TAG, "bad file status");
                file.delete();
            }
            tasks.add(task);
        }
        if (!status.regionReady) {
            String url = img.getRegion();
            File file = CacheFiles.getRepaintFile(img.getId());
            DownloadTask task = new DownloadTask(0, url,
                    file.getAbsolutePath());
            int state = OkDownloadManager.getInstance().getStatus(task);
            if (state == 1) {
                Logger.error(TAG, "MD5 Not Match for origin file");
                file.delete();
            } else if (state == 3) {
                Logger.error(TAG, "bad file status");
                file.delete();
            }
            if (url == null) {
                notifyError(img, false,
                        new IOException("bad region url for " + img.getId()));
                return;
            }
            tasks.add(task);
        }

        // Colored is fetched only when this picture needs it; the same status check and deletion
        // apply as for origin and region.
        if (includeColored && !status.coloredReady) {
            String url = img.getColored();
            File file = CacheFiles.getColoredFile(img.getId());
            DownloadTask task = new DownloadTask(2, url,
                    file.getAbsolutePath());
            int state = OkDownloadManager.getInstance().getStatus(task);
            if (state == 1) {
                Logger.error(TAG, "MD5 Not Match for origin file");
                file.delete();
            } else if (state == 3) {
                Logger.error(TAG, "bad file status");
                file.delete();
            }
            if (url == null) {
                notifyError(img, false,
                        new IOException("bad colored url for " + img.getId()));
                return;
            }
            tasks.add(task);
        }

        // Records a row keyed by the image id before downloading; CacheCheckTask treats an absent
        // row as files to keep, and saveStatus fills the URL columns as each file finishes.
        ImgUrlsEntity entity = new ImgUrlsEntity();
        entity.setFirstUrl(img.getId());
        localStore.insert(entity);

        notifyLocalReady();
        // tasks is never empty here because each not-ready file either adds a task or returns, so
        // this sets the bar to 0 percent.
        progressBar.setProgress(computePercent(tasks.size(), 0, 0.0f));

        // The callback is sized by tasks.size(), matching the batch built from the same list, so
        // batch indices stay within progressByItem.
        downloadTask = OkDownloadManager.getInstance().createBatch(tasks);
        callback = new DownloadCallback(this, tasks.size(), img, includeColored);
        downloadTask.setListener(callback);
        downloadTask.start();
    }

    /**
     * Cancels any earlier chain, signals onStart, then takes the local path when the local data
     * source reports data for this id.
     */
    public void load(String imgId) {
        // 清除一切与之前相关的task
        cancelAll();
        notifyStart();

        boolean hasLocal = LocalDataSourceImpl.getInstance().hasLocalData(imgId);
        loadImage(imgId, hasLocal);
    }

    /**
     * Maps a finished DownloadTask back to its URL column by id (0 region, 1 origin, 2 colored);
     * these stored URLs are what CacheCheckTask compares on the next load.
     */
    private void saveStatus(String imageId, DownloadTask task) {
        if (task.id == 0) {
            localStore.updateRegion(imageId, task.url);
        } else if (task.id == 1) {
            localStore.updateOrigin(imageId, task.url);
        } else if (task.id == 2) {
            localStore.updateColored(imageId, task.url);
        }
    }

    // 更新当前图片的类型
    private void loadClassify(final PictureDetail bean, final boolean saved) {
        // Any earlier classify subscription is disposed so only the latest result reaches the
        // listener; saved is true when nothing was downloaded in this load.
        if (disposable != null) {
            disposable.dispose();
        }
        Logger.info(TAG, "loadClassifyInfo for " + bean.getId());
        ColorImageRepository.getInstance().loadClassifyAsync(bean.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Optional<TimerEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Optional<TimerEntity> entity) {
                        // EMPTY is compared by reference as the no-entity marker, which sets
                        // classify to 0.
                        if (entity == Optional.EMPTY) {
                            Logger.info(TAG, "classify = NULL");
                            bean.setClassify(0);
                        } else {
                            Logger.info(TAG, "classify = " + entity.value.getType());
                            bean.setClassify(entity.value.getType());
                        }
                        notifyResult(bean, saved);
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyError(bean, false, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * urlRecord=true marks a failed file download; only other failures, such as a missing detail
     * or a classify query error, go to CrashReporter. The listener gets every failure either way,
     * and a null error reports an empty message.
     */
    private void notifyError(PictureDetail bean, boolean urlRecord, Throwable error) {
        // 非资源破损的问题将会被记录
        if (!urlRecord) {
            String moreInfo = error == null ? "" : error.toString();
            if (bean == null) {
                CrashReporter.reportError("load pic error for not image Id! Err:  " + moreInfo, false);
            } else {
                CrashReporter.reportError("load pic " + bean.getId() + " Err: " + moreInfo, false);
            }
        }

        if (listener != null) {
            listener.onFailure(bean, urlRecord, error);
        }
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyResult(PictureDetail bean, boolean saved) {
        if (listener != null) {
            listener.onSuccess(bean, saved);
        }
    }


    private void notifyDownloading() {
        if (listener != null) {
            listener.onDownloadStart();
        }
    }

    private void notifyLocalReady() {
        if (listener != null) {
            listener.onLocalReady();
        }
    }

    /**
     * Clamped fraction of completed work: for total 3, index 1, percent 0.5 this gives
     * (1+0.5)/3=0.5, so 50; fractions above 1 are capped at 100.
     */
    private static int computePercent(int total, int index, float percent) {
        float t = (index + percent) / total;
        t = t > 1 ? 1 : t;
        return (int) (100 * t);
    }

    /**
     * When files must be downloaded the order is onStart, onDownloadStart if the detail had to be
     * fetched, onLocalReady, then onSuccess; the second boolean of onSuccess carries
     * loadClassify's saved flag.
     */
    public interface LoadListener {
        void onStart();

        void onDownloadStart();

        void onLocalReady();

        void onSuccess(PictureDetail bean, boolean urlRecord);

        void onFailure(PictureDetail bean, boolean urlRecord, Throwable error);
    }

    private static class ImgDetailTask extends AsyncTask<String, Void, PictureDetail> {

        @Override
        protected PictureDetail doInBackground(String... strings) {
            return loadDetail(strings);
        }

        /**
         * Returns the detail cached by CacheStore only if it is complete; otherwise publishes
         * progress, fetches from the repository, saves the raw entity for next time and returns it
         * decoded, or null when the repository gives no entity. onPostExecute checks completeness
         * of the fetched detail.
         */
        protected PictureDetail loadDetail(String... imgIds) {
            String imgId = imgIds[0];
            ImgEntity entity = CacheStore.loadImgEntity(imgId);
            if (entity != null) {
                Logger.debug(TAG, "load imgBean from local file success");
                PictureDetail bean = ImgEntityDecoder.decode(entity);
                if (ImgEntityDecoder.isDataComplete(bean)) {
                    return bean;
                }
            }
            publishProgress();
            Logger.debug(TAG, "load imgBean local file not found");
            Pair<Integer, ImgEntity> pair = ColorImageRepository.getInstance().loadImgDetail(imgId);
            if (pair.second == null) {
                Logger.warn(TAG, "load imgBean from repo failed");
                return null;
            } else {
                Logger.warn(TAG, "load imgBean from repo success");
                // 保存到本地
                CacheStore.saveImgEntity(pair.second);
                Logger.debug(TAG, "save imgBean to local success");
                return ImgEntityDecoder.decode(pair.second);
            }
        }
    }

    private static class LocalImgTask extends AsyncTask<String, Void, PictureDetail> {

        @Override
        protected PictureDetail doInBackground(String... strings) {
            return loadLocal(strings);
        }

        /**
         * Reads the detail from the local data source; null makes the caller fall back to the
         * remote path.
         */
        protected PictureDetail loadLocal(String... imageIds) {
            String imageId = imageIds[0];
            PictureDetail detail = LocalDataSourceImpl.getInstance().loadImg(imageId);
            return detail == null ? null : detail;
        }
    }

    private static class CacheCheckTask extends AsyncTask<PictureDetail, Void, CacheStatus> {

        final boolean includeColored;

        CacheCheckTask(boolean includeColored) {
            this.includeColored = includeColored;
        }

        @Override
        protected CacheStatus doInBackground(PictureDetail... beans) {
            return checkStatus(beans);
        }

        /**
         * Per file: a missing file is not ready; a file with no URL row is ready; a file with a
         * row is ready only if the current URL equals the stored column (second origin, third
         * region, fourth colored). Example: the region file exists, the row holds URL a, the
         * detail now has URL b, so regionReady is false and the file is fetched again.
         */
        protected CacheStatus checkStatus(PictureDetail... beans) {
            PictureDetail img = beans[0];
            ImgUrlsEntity entity = ColorImageRepository.getInstance().getClassifyDao()
                    .getById(img.getId());
            boolean empty = entity == null;

            CacheStatus status = new CacheStatus();

            if (!CacheFiles.getImageFile(img.getId()).exists()) {
                status.originReady = false;
            } else {
                if (empty) {
                    status.originReady = true;
                } else {
                    // The same FillConfig switch as startDownload picks which origin URL is
                    // compared.
                    String originUrl = FillConfig.isOverridden() ? img.getPdf() : img.getOrigin();
                    status.originReady = originUrl != null && originUrl.equals(entity.getSecondUrl());
                }
            }
            if (!CacheFiles.getRepaintFile(img.getId()).exists()) {
                status.regionReady = false;
            } else {
                if (empty) {
                    status.regionReady = true;
                } else {
                    status.regionReady = img.getRegion() != null && img.getRegion().equals(entity.getThirdUrl());
                }
            }
            if (includeColored) {
                if (!CacheFiles.getColoredFile(img.getId()).exists()) {
                    status.coloredReady = false;
                } else {
                    if (empty) {
                        status.coloredReady = true;
                    } else {
                        status.coloredReady = img.getColored() != null && img.getColored().equals(entity.getFourthUrl());
                    }
                }
            }
            return status;
        }
    }

    /**
     * All flags default to false; coloredReady stays false when colored was not checked.
     */
    private static class CacheStatus {
        boolean originReady;
        boolean regionReady;
        boolean coloredReady;
    }

    /**
     * Listener for one batch that keeps per-item progress, counts completions and hands off to the
     * owner; cancel nulls owner so a cancelled callback can no longer reach the downloader.
     */
    private static class DownloadCallback implements DownloadListener {
        /**
         * Inside onProgress the long total parameter shadows this field.
         */
        final int total;
        final PictureDetail image;
        /**
         * Each entry is that item's share of 100 percent, so their sum is the overall progress.
         */
        final int[] progressByItem;
        final boolean includeColored;
        int finishedCount = 0;
        boolean cancelled = false;
        ImageDownloader owner;

        DownloadCallback(ImageDownloader owner, int total, PictureDetail image,
                         boolean includeColored) {
            this.total = total;
            this.image = image;
            this.owner = owner;
            this.progressByItem = new int[total];
            this.includeColored = includeColored;
        }

        CacheCheckTask checkTask;

        void cancel() {
            if (checkTask != null) {
                checkTask.cancel(true);
            }
            cancelled = true;
            owner = null;
        }

        @Override
        public void onProgress(DownloadBatch batch, int index, long current, long total) {
            if (cancelled) {
                return;
            }
            if (owner != null) {
                // Each item owns 100/length points: with 3 items and 50 of 100 bytes done, the
                // entry becomes 100/3*0.5, about 16.7, truncated to 16. Here total is the item's
                // byte count.
                progressByItem[index] = (int) (100f / progressByItem.length * ((float) current / total));
                int progress;
                if (progressByItem.length == 1) {
                    progress = progressByItem[0];
                } else {
                    progress = 0;
                    for (int item : progressByItem) {
                        progress += item;
                    }
                }
                // Capped at 100 in case current exceeds total for an item.
                progress = Math.min(100, progress);
                owner.progressBar.setProgress(progress);
            }
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public void onComplete2(DownloadBatch batch, int index) {
            if (cancelled) {
                return;
            }
            if (owner == null) {
                return;
            }
            // Completions are counted, not tracked per index; when the count reaches the batch
            // size, classify loading starts with saved=false because files were just downloaded.
            DownloadTask task = batch.getTask(index);
            owner.saveStatus(image.getId(), task);
            finishedCount += 1;
            if (finishedCount == batch.size()) {
                owner.loadClassify(image, false);
            }
        }

        @Override
        public void onError2(DownloadBatch batch, int index, String extra) {
            if (cancelled) {
                return;
            }
            if (owner != null) {
                // urlRecord=true keeps download failures out of CrashReporter; the whole batch is
                // cancelled even if the owner was already detached.
                owner.notifyError(image, true,
                        new IOException("download error: " + extra));
            }
            batch.cancel();
        }
    }
}
