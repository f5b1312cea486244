/*
 * Runs two kinds of background load for bonus images and hands their results to the registered
 * callbacks through the supplied Handler. Cache loads go through CacheBonusTask and paged local
 * loads go through LocalBonusTask, both on the AsyncTask thread pool. Each load cancels the
 * previous task of its own kind before starting. The loading flags, page and flag fields are
 * updated only inside runnables posted to the Handler. Items counted from successful cache loads
 * become the offset for later local loads, until reset zeroes the count.
 */
package com.minovex.business.library.bonus.loader;

import android.os.AsyncTask;
import android.os.Handler;

import com.minovex.business.library.bonus.LibraryItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.restful.bean.PreviewPaintListResp;

import java.util.List;

public class BonusLoader {


    private final Handler handler;
    private CacheBonusTask cacheTask;
    private LocalBonusTask localTask;

    private boolean cacheLoading;
    private boolean localLoading;
    //已加载完所有图片
    private boolean moreAvailable;
    private int currentPage = 0;
    /**
     * Running total of paint-list entries from successful cache loads since the last reset;
     * loadLocal passes it to LocalBonusTask as the row offset.
     */
    private int loadedCount = 0;

    public BonusLoader(Handler handler) {
        this.handler = handler;
    }

    private BonusListCallback listCallback;

    public void setListCallback(BonusListCallback listCallback) {
        this.listCallback = listCallback;
    }

    public void setLoadCallback(BonusLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    private BonusLoadCallback loadCallback;

    public void loadCache(String localDate, GalleryLoader.ImgFilter filter) {
        // A cancelled task clears its own listener, so the older request does not report after the
        // new one starts.
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        cacheLoading = true;
        cacheTask = new CacheBonusTask(localDate, filter, new CacheBonusTask.CacheLoadCallback() {
            @Override
            public void onSuccess(PreviewPaintListResp bonusResp) {
                postToMain(() -> handleSuccess(bonusResp));
            }

            private void handleSuccess(PreviewPaintListResp bonusResp) {
                cacheLoading = false;
                // Counted after CacheBonusTask has dropped filtered-out entries; for example, 12
                // kept entries make the next local load start 12 rows further in.
                loadedCount += bonusResp.getData().getPaintList().size();
                if (loadCallback != null) {
                    loadCallback.onSuccess(bonusResp);
                }
            }

            @Override
            public void onFailure() {
                postToMain(this::handleFailure);
            }

            private void handleFailure() {
                cacheLoading = false;
                if (loadCallback != null) {
                    loadCallback.onFailure();
                }
            }
        });
        cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears only the offset; the current page and the flag are left as they are.
     */
    public void reset() {
        loadedCount = 0;
    }

    public void loadLocal(int startPage, int limit, boolean isFirstPageOrNewColor, GalleryLoader.ImgFilter filter) {
        if (localTask != null) {
            localTask.cancel(true);
        }
        localLoading = true;
        // The offset is the value of loadedCount at the moment of this call; later cache results
        // do not change a task that is already running.
        localTask = new LocalBonusTask(startPage, loadedCount, limit, filter, (bonuses, page, hasMore) -> onLocalLoaded(isFirstPageOrNewColor, bonuses, page, hasMore));
        localTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void onLocalLoaded(boolean isFirstPageOrNewColor, List<LibraryItem> bonuses, int page, boolean hasMore){
        postToMain(() -> deliverResult(page, hasMore, bonuses, isFirstPageOrNewColor));
    }

    private void deliverResult(int page, boolean hasMore, List<LibraryItem> bonuses, boolean isFirstPageOrNewColor) {
        localLoading = false;
        // The last page the task actually queried, which may be past startPage if it had to read
        // several pages to gather enough items.
        currentPage = page;
        // Copied from the task, which sets it once a query returns fewer rows than the page size.
        moreAvailable = hasMore;
        if (listCallback != null) {
            listCallback.onLoaded(bonuses, isFirstPageOrNewColor);
        }
    }

    public boolean hasMore() {
        return moreAvailable;
    }

    public boolean isLocalLoading() {
        return localLoading;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Cancelled tasks never deliver, so the loading flags are cleared here rather than in the
     * callbacks.
     */
    public void cancelAll() {
        if (localTask != null) {
            localTask.cancel(true);
            localTask = null;
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        localLoading = false;
        cacheLoading = false;
    }


    public interface BonusListCallback {

        void onLoaded(List<LibraryItem> bonuses, boolean isNewColor);
    }

    public interface BonusLoadCallback {
        void onSuccess(PreviewPaintListResp bonusResp);
        void onFailure();
    }


    private void postToMain(Runnable task) {

        handler.post(task);

    }


}
