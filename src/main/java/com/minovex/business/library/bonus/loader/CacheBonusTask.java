/*
 * Fetches a bonus paint list from ColorImageRepository by key on a background thread, removes
 * entries the filter rejects, and reports success or failure on the main thread.
 */
package com.minovex.business.library.bonus.loader;

import android.os.AsyncTask;

import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.restful.bean.PreviewPaintListResp;

import java.util.Iterator;

class CacheBonusTask extends AsyncTask<String, Void, PreviewPaintListResp> {
    private CacheLoadCallback listener;
    private final String key;
    private final GalleryLoader.ImgFilter filter;

    interface CacheLoadCallback {
        void onSuccess(PreviewPaintListResp bonusResp);
        void onFailure();
    }

    CacheBonusTask(String key, GalleryLoader.ImgFilter filter, CacheLoadCallback listener) {
        this.listener = listener;
        this.key = key;
        this.filter = filter;
    }

    /**
     * With the listener cleared, a cancelled task reports nothing.
     */
    @Override protected void onCancelled() {
        listener = null;
    }

    @Override protected PreviewPaintListResp doInBackground(String... strings) {
        // The current time is passed along with the key on every run.
        final PreviewPaintListResp bonusResp = ColorImageRepository.getInstance().loadRemoteBonus(key, System.currentTimeMillis());
        // Filtering is applied only to a successful response with data; a failed or empty response
        // is returned untouched.
        if (filter != null && bonusResp != null && bonusResp.isSuccess() && bonusResp.getData() != null) {
            Iterator<ImgEntity> iterator = bonusResp.getData().getPaintList().iterator();
            while (iterator.hasNext()) {
                ImgEntity item = iterator.next();
                if (!filter.accept(item)) {
                    // Removes from the response's own list, so the caller sees only accepted
                    // entries.
                    iterator.remove();
                }
            }
        }
        return bonusResp;
    }

    @Override protected void onPostExecute(PreviewPaintListResp bonusResp) {
        if (listener != null) {
            // A null response counts as failure, the same as an unsuccessful one.
            if (bonusResp != null && bonusResp.isSuccess()) {
                listener.onSuccess(bonusResp);
            } else {
                listener.onFailure();
            }
        }
    }
}
