/*
 * Answers size queries and renders one page by looking up its index in the owning renderer
 * shadow's PDFBox document on each call.
 */
package com.minovex.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the host: a page of {@link ShadowPdfRenderer}, rendered with PDFBox's
 * PDFRenderer.renderImage (transparent background) and copied into the bitmap by setPixels.
 */
@Implements(className = "android.graphics.pdf.PdfRenderer$Page")
public class ShadowPdfRendererPage {
    private ShadowPdfRenderer owner;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.owner = Shadow.extract(renderer);
        this.index = index;
    }

    private PDRectangle box() {
        return owner.document.getPage(index).getCropBox();
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return (int) box().getWidth();
    }

    @Implementation
    protected int getHeight() {
        return (int) box().getHeight();
    }

    /** Draws the page over the bitmap; the transform maps page points to bitmap pixels. */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
        int w = destination.getWidth(), h = destination.getHeight();
        float[] m = new float[9];
        if (transform == null) {
            m[Matrix.MSCALE_X] = w / box().getWidth();
            m[Matrix.MSCALE_Y] = h / box().getHeight();
        } else {
            transform.getValues(m);
        }
        float sx = m[Matrix.MSCALE_X], sy = m[Matrix.MSCALE_Y], tx = m[Matrix.MTRANS_X], ty = m[Matrix.MTRANS_Y];
        float s = Math.max(sx, sy);
        BufferedImage image = new PDFRenderer(owner.document).renderImage(index, s, ImageType.ARGB);
        Rect clip = destClip != null ? destClip : new Rect(0, 0, w, h);
        int[] row = new int[w];
        for (int y = Math.max(0, clip.top); y < Math.min(h, clip.bottom); y++) {
            destination.getPixels(row, 0, w, 0, y, w, 1);
            int iy = (int) ((y + 0.5f - ty) / sy * s);
            for (int x = Math.max(0, clip.left); x < Math.min(w, clip.right); x++) {
                int ix = (int) ((x + 0.5f - tx) / sx * s);
                if (ix >= 0 && iy >= 0 && ix < image.getWidth() && iy < image.getHeight()) {
                    int c = image.getRGB(ix, iy);
                    if ((c >>> 24) != 0) {
                        row[x] = c;
                    }
                }
            }
            destination.setPixels(row, 0, w, 0, y, w, 1);
        }
    }

    /**
     * Does nothing in this stub, so a second close gives no error, unlike the platform's
     * Page.close, which throws IllegalStateException when the page is already closed.
     */
    @Implementation
    protected void close() {
    }
}
