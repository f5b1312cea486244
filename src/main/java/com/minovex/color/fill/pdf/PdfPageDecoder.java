/*
 * Renders one page of a PDF file to an ARGB_8888 bitmap scaled by a fixed factor, opening and
 * closing the file descriptor, renderer and page within each loadBitmap call; the context and uri
 * arguments are not used.
 */
package com.minovex.color.fill.pdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.minovex.color.fill.view.gestures.loader.BitmapLoader;

import java.io.File;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PdfPageDecoder implements BitmapLoader {

    private File file;
    private float scale;
    private int pageIndex;

    public PdfPageDecoder(int pageIndex, File file, float scale){
        this.file = file;
        this.scale = scale;
        this.pageIndex = pageIndex;
    }

    @Override
    public Bitmap loadBitmap(Context context, Uri uri) throws Exception {
        ParcelFileDescriptor fileDecriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(fileDecriptor);
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        // Adding 0.5 before the int cast rounds to nearest: a 595-point page at scale 1.5 gives
        // 892.5 + 0.5 = 893 pixels.
        Bitmap bitmap = Bitmap.createBitmap((int)(page.getWidth() * scale + 0.5),
                (int)(page.getHeight() * scale + 0.5F), Bitmap.Config.ARGB_8888);
        // Null clip and transform draw the whole page scaled to fill the bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        renderer.close();
        fileDecriptor.close();
        return bitmap;
    }
}
