/*
 * Loads one ImgEntity by id on a background thread, trying CacheStore first and falling back to
 * the image DAO of the repository's database. The listener is held weakly, so a listener that is
 * already collected skips the lookup and gets no result.
 */
package com.minovex.business.self;

import android.os.AsyncTask;

import com.minovex.business.color.cache.CacheStore;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.db.entities.ImgEntity;

import java.lang.ref.WeakReference;

public class ImgEntityLoadTask extends AsyncTask<String, Void, ImgEntity> {
    private WeakReference<EntityLoadListener> listenerRef;

    public ImgEntityLoadTask(EntityLoadListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected ImgEntity doInBackground(String... uriArray) {
        return loadEntity(uriArray);
    }

    protected ImgEntity loadEntity(String... uriArray) {
        // With no listener left, both lookups are skipped; deliverResult then finds no listener
        // either, so nothing is delivered.
        if (listenerRef.get() == null) {
            return null;
        }
        // Only the first argument is used as the image id.
        String imgId = uriArray[0];
        ImgEntity entity = CacheStore.loadImgEntity(imgId);
        if (entity != null) {
            return entity;
        }
        return ColorImageRepository.getInstance().getDatabase().getImgDao().getById(imgId);
    }

    @Override
    protected void onPostExecute(ImgEntity entity) {
        deliverResult(entity);
    }

    protected void deliverResult(ImgEntity entity) {
        EntityLoadListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPostExecute(entity);
        }
    }

    public interface EntityLoadListener {
        void onPostExecute(ImgEntity entity);
    }

}
