/*
 * Opens a PDF on each applyColor call and serves bitmaps of its first page over the bound
 * IDrawService interface. It can return the whole page stretched to a requested size, a region of
 * the scaled page shrunk by a sample size, or that region as a PNG stream through a pipe. Until
 * applyColor succeeds, and after a failed open or onDestroy, the renderer is null and every bitmap
 * request returns null. Opening, closing and rendering lock the service instance, so a reload
 * cannot close the renderer in the middle of a render.
 */
package com.minovex.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.debug.log.Logger;
import com.minovex.color.fill.IDrawService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Renders page 0 of a PDF line art (transparent background) for {@link IDrawService} clients, in
 * its own process. Source pixels are page points times the scale given to applyColor.
 */
public class DrawService extends Service {
    /**
     * Descriptor and renderer of the PDF now open; both are null when none is open, which render
     * checks.
     */
    private ParcelFileDescriptor input;
    private PdfRenderer renderer;
    /**
     * Factor from page points to the pixels that region rectangles use; it is at least 1.
     */
    private int scale = 1;
    /**
     * Size of page 0 in points, read when the PDF is opened; close does not clear these fields.
     */
    private int pageWidth, pageHeight;

    private final IDrawService.Stub binder = new IDrawService.Stub() {
        @Override
        public boolean applyColor(String pdfPath, int scale) {
            synchronized (DrawService.this) {
                // Any PDF opened earlier is released first, so a repeated call replaces it instead
                // of leaking it.
                close();
                try {
                    input = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
                    renderer = new PdfRenderer(input);
                    PdfRenderer.Page page = renderer.openPage(0);
                    pageWidth = page.getWidth();
                    pageHeight = page.getHeight();
                    // The page is closed straight away because PdfRenderer allows one open page at
                    // a time, and render opens page 0 again.
                    page.close();
                    // A scale of 0 or below becomes 1.
                    DrawService.this.scale = Math.max(1, scale);
                    return true;
                } catch (Exception e) {
                    Logger.error("DrawService", "open pdf failed: " + e);
                    // After a failure the renderer is null, so later renders return null; scale
                    // and page size keep their earlier values.
                    close();
                    return false;
                }
            }
        }

        @Override
        public int getStatus() {
            // Returns page 0's width in points; it is 0 before any PDF has been read, and this
            // call takes no lock.
            return pageWidth;
        }

        @Override
        public int getSize() {
            // Returns page 0's height in points, in the same way.
            return pageHeight;
        }

        @Override
        public Bitmap getRegionBitmap(Rect r, int sampleSize) {
            synchronized (DrawService.this) {
                // Maps page points to output pixels: a point p lands at p*scale/sampleSize -
                // r.left/sampleSize, so the region's top-left corner becomes pixel (0,0). With
                // scale 2, sampleSize 4 and r = (100, 200, 500, 600), s is 0.5, the shift is (-25,
                // -50) and the bitmap is 100 by 100.
                float s = scale / (float) sampleSize;
                Matrix matrix = new Matrix();
                matrix.setScale(s, s);
                matrix.postTranslate(-r.left / (float) sampleSize, -r.top / (float) sampleSize);
                // Math.max(1, ...) keeps a region smaller than sampleSize at one pixel, since
                // createBitmap rejects a size of zero.
                return render(Math.max(1, r.width() / sampleSize), Math.max(1, r.height() / sampleSize), matrix);
            }
        }

        @Override
        public ParcelFileDescriptor openRegionFd(Rect r, int sampleSize) {
            // The region is rendered under the lock before any pipe is made, so a missing PDF
            // costs no pipe and no thread.
            final Bitmap bitmap = getRegionBitmap(r, sampleSize);
            if (bitmap == null) {
                return null;
            }
            try {
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                // The PNG is written on its own thread because a pipe holds only a small buffer;
                // writing before the read end is returned would block once that buffer fills.
                new Thread(() -> {
                    // Closing the write end when compression ends gives the reader end of file.
                    try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        Logger.error("DrawService", "write region failed: " + e);
                    }
                }).start();
                return pipe[0];
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public Bitmap getBitmap(int width, int height) {
            synchronized (DrawService.this) {
                Matrix matrix = new Matrix();
                // The page is stretched on each axis on its own to fill width by height, so its
                // aspect ratio is not kept.
                matrix.setScale(width / (float) pageWidth, height / (float) pageHeight);
                return render(width, height, matrix);
            }
        }
    };

    private synchronized Bitmap render(int width, int height, Matrix matrix) {
        if (renderer == null) {
            return null;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so the background stays transparent
        // wherever the page draws nothing.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        PdfRenderer.Page page = renderer.openPage(0);
        // A null clip renders into the whole bitmap.
        page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        return bitmap;
    }

    /**
     * Errors from closing are ignored and both fields are still cleared, so a later applyColor
     * starts with nothing open.
     */
    private synchronized void close() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (input != null) {
                input.close();
            }
        } catch (Exception ignored) {
        }
        renderer = null;
        input = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }
}
