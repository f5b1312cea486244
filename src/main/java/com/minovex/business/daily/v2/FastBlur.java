package com.minovex.business.daily.v2;

import android.graphics.Bitmap;

/**
 * Software blur used when RenderScript fails: a horizontal then a vertical box blur of the given
 * radius over each ARGB channel.
 */
public class FastBlur {

    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pix, tmp, w, h, radius, 1, w);
        boxPass(tmp, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Blurs lines of length len (step apart per pixel, lineStep apart per line) from in to out. */
    private static void boxPass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int n = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long[] sum = new long[4];
            for (int i = -r; i <= r; i++) add(sum, in[base + clamp(i, len) * step], 1);
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16 | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                add(sum, in[base + clamp(i + r + 1, len) * step], 1);
                add(sum, in[base + clamp(i - r, len) * step], -1);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }

    private static void add(long[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
