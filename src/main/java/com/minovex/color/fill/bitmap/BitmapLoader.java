/*
 * Decodes PNG files from disk into bitmaps of an exact requested size, stretching each axis on its
 * own. Both loaders filter by file name and hand the path to decodeScaled.
 */
package com.minovex.color.fill.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class BitmapLoader {

    public static Bitmap loadSquare(File file, int squareSize) {
        String name = file.getName();
        // Only names ending in png are decoded; any other file returns null without being read.
        if (name.endsWith("png")) {
            return decodeScaled(file.getAbsolutePath(), squareSize, squareSize, null);
        }
        return null;
    }

    public static Bitmap loadScaled(File file, int width, int height) {
        String name = file.getName();
        if (name.endsWith("png")) {
            return decodeScaled(file.getAbsolutePath(), width, height, null);
        }
        return null;
    }

    public static Bitmap decodeScaled(String path, int width, int height, BitmapFactory.Options opt) {
        Bitmap src = BitmapFactory.decodeFile(path, opt);
        if (src == null) {
            return null;
        }
        // Scales only when the size differs, with separate x and y factors. For example, 200x100
        // to 100x100 uses 0.5 and 1.0, so the aspect ratio is not kept; createBitmap filters the
        // result.
        if (width != src.getWidth() || height != src.getHeight()) {
            Matrix matrix = new Matrix();
            float originW = 1.f * width / src.getWidth();
            float originH = 1.f * height / src.getHeight();
            matrix.postScale(originW, originH);
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return src;
    }
}
