/*
 * Produces a bitmap of exactly width by height for a jigsaw path. It decodes the cached file if
 * one exists; otherwise it downloads url through ImageLoader, writes the result to the cache file
 * as a PNG, and scales it to size. The work runs in an AsyncTask, and the callback gets the
 * bitmap, possibly null, on the main thread. The returned Disposable only drops the callback, so
 * the task still runs to the end and still writes the cache.
 */
package com.minovex.business.packs;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.Consumer;

import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.business.color.cache.CacheFiles;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

class JigsawBitmapLoader {

    /**
     * @param callback 回调线程：android.os.AsyncTask.onPostExecute();
     */
    static Disposable loadBitmap(String path, String url, int width, int height, Consumer<Bitmap> callback) {
        // dispose() clears this reference, and onPostExecute reads it, so a disposed load delivers
        // nothing.
        AtomicReference<Consumer<Bitmap>> callbackRef = new AtomicReference<>(callback);

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                File file = CacheFiles.getJigsawFile(path);
                Bitmap result = null;
                if (file.exists()) {
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.outHeight = height;
                        opt.outWidth = width;
                        // decodeFile returns null rather than throwing for a file it cannot
                        // decode. That case falls through to the download and overwrites the file;
                        // only a thrown exception deletes it.
                        result = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                        result = null;
                    }
                }

                // Example: a cached 400x400 bitmap requested at 300x300 is scaled down; an exact
                // match is returned as decoded.
                if (result != null) {
                    return result.getWidth() != width || result.getHeight() != height
                            ? Bitmap.createScaledBitmap(result, width, height, true) : result;
                }
                // With no cached bitmap and no url, the callback receives null.
                if (url == null) {
                    return null;
                }

                try {
                    // submit().get() blocks this worker thread until the load finishes, which is
                    // acceptable only because this is doInBackground.
                    result = ImageLoader.with(App.getInstance())
                            .asBitmap().load(url).submit().get();

                    if (result != null) {
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            // PNG is lossless, so the quality value 100 is ignored; the stream is
                            // closed even if compress throws.
                            result.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } finally {
                            out.close();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (result != null && (result.getWidth() != width ||
                    result.getHeight() != height)) {
                    return Bitmap.createScaledBitmap(result, width, height, true);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                Consumer<Bitmap> finalCallback = callbackRef.get();
                // After dispose the reference is null and the bitmap is dropped.
                if (finalCallback != null) {
                    finalCallback.accept(bitmap);
                }
            }
        };

        Disposable disposable = new Disposable() {
            boolean disposed = false;
            @Override
            public void dispose() {
                disposed = true;
                callbackRef.set(null);
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        };

        // execute() uses AsyncTask's default serial executor, so this waits behind other tasks
        // started the same way.
        task.execute();
        return disposable;
    }
}
