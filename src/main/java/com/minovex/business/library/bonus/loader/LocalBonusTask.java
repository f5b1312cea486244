/*
 * Reads local bonus items from ColorImageRepository page by page on a background thread, keeping
 * those the filter allows. It stops once a page comes back short or more than six items have been
 * kept. It then reports the items, the last page read and the end flag on the main thread.
 */
package com.minovex.business.library.bonus.loader;

import android.os.AsyncTask;

import com.minovex.business.library.bonus.LibraryItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.data.category.ColorImageRepository;

import java.util.LinkedList;
import java.util.List;

class LocalBonusTask extends AsyncTask<Void, Void, LocalBonusTask.LoadResult> {
    private LocalBonusLoadListener listener;
    private final int startPage;
    private final int pageSize;
    /**
     * Shifts every query's start row, so paging begins after rows already shown from another
     * source.
     */
    private final int offset;
    private final GalleryLoader.ImgFilter filter;

    interface LocalBonusLoadListener {
        void onLocalBonusLoadSuccess(List<LibraryItem> bonuses, int page, boolean hasMore);
    }

    static class LoadResult {
        List<LibraryItem> bonuses;
        int page;
        boolean hasMore;
    }

    LocalBonusTask(int startPage, int offset, int limit, GalleryLoader.ImgFilter filter, LocalBonusLoadListener listener) {
        this.startPage = startPage;
        this.pageSize = limit;
        this.listener = listener;
        this.offset = offset;
        this.filter = filter;
    }

    @Override protected void onCancelled() {
        listener = null;
    }

    @Override protected LoadResult doInBackground(Void... voids) {
        int page = startPage;
        List<LibraryItem> libraryItems = new LinkedList<>();
        boolean hasMore = false;
        while (true) {
            // Start row is pageSize × page + offset; with pageSize 20, page 2 and offset 12 this
            // reads rows 52 to 71.
            List<LibraryItem> items = ColorImageRepository.getInstance().loadLocalBonusImgs(pageSize * page + offset, pageSize);
            // A short page means the store has no further rows, and the flag records that.
            if (items.size() < pageSize) {
                hasMore = true;
            }
            if (filter != null) {
                for (LibraryItem item : items) {
                    // Items of view type 0 are always kept; the filter decides only for other
                    // types.
                    if (item.getViewType() == 0) {
                        libraryItems.add(item);
                    } else if (filter.accept(item.entity)) {
                        libraryItems.add(item);
                    }
                }
            } else {
                libraryItems.addAll(items);
            }
            // With fewer than seven items kept and a full page read, the loop queries the next
            // page, so a strict filter can cause several reads in one run.
            if (hasMore || libraryItems.size() > 3*2) {
                //如果已加载完，或者已超过6条，则停止
                LoadResult loadResult = new LoadResult();
                loadResult.bonuses = libraryItems;
                // Returned so the caller knows which page to continue from.
                loadResult.page = page;
                loadResult.hasMore = hasMore;
                return loadResult;
            }
            page++;
        }
    }

    @Override protected void onPostExecute(LoadResult loadResult) {
        if (listener != null) {
            listener.onLocalBonusLoadSuccess(loadResult.bonuses, loadResult.page, loadResult.hasMore);
        }
    }
}
