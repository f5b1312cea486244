/*
 * Renders a PDF region client to a bitmap of a given width and height off the main thread, writes
 * it to the cached foreground file for the given name, and reports success through ResultCallback
 * on the main thread.
 */
package com.minovex.business.color.draw;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.minovex.business.color.cache.CacheFiles;
import com.minovex.color.fill.pdf.PdfRegionClient;
import com.minovex.common.util.CrashReporter;
import com.minovex.common.util.IoUtils;

public class PngSaveTask extends AsyncTask<Void, Void, Boolean> {

    private final PdfRegionClient renderer;
    private final String fileName;
    private final int[] size;

    private ResultCallback callback;

    PngSaveTask(String fileName, int[] imageSize, PdfRegionClient renderer, ResultCallback callback) {
        this.renderer = renderer;
        this.fileName = fileName;
        this.size = imageSize;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return renderPng(voids);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    /**
     * Returns false without saving when the renderer is not ready or yields no bitmap; size is
     * read as width then height.
     */
    protected Boolean renderPng(Void... voids) {
        if (!renderer.isReady()) {
            return false;
        }
        int w = size[0], h = size[1];
        Bitmap bitmap = renderer.getBitmapAt(w, h);

        if (bitmap != null) {
            IoUtils.saveBitmap(bitmap, CacheFiles.getForegroundFile(fileName));
            CrashReporter.addEvent("SavePdfToPngTask: " + fileName + " end....");
            return true;
        } else {
            return false;
        }
    }

    protected void notifyResult(Boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback = null;
    }

    interface ResultCallback {
        void onResult(boolean success);
    }
}
