/*
 * A Glide bitmap transformation that blurs each decoded image. It draws the source into a pooled
 * ARGB_8888 bitmap shrunk by the sampling factor, runs the RenderScript-based blur three times at
 * the configured radius, and wraps the result as a pool-backed resource. If RenderScript throws,
 * the software blur replaces the whole RenderScript pass.
 */
package com.minovex.business.daily.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.minovex.common.util.BitmapBlur;

import java.security.MessageDigest;

public class BlurTransformation implements com.bumptech.glide.load.Transformation<Bitmap> {

    private static int defaultRadius = 25;
    private static int defaultSampling = 1;

    private Context appContext;
    private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
    private int radius;
    private int sampling;

    public BlurTransformation(Context context, int radius) {
        // Uses Glide's shared bitmap pool and a sampling of 1, so the blur runs at full source
        // resolution.
        this(context, Glide.get(context).getBitmapPool(), radius, defaultSampling);
    }

    public BlurTransformation(Context context, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, int radius, int sampling) {
        this.appContext = context.getApplicationContext();
        this.bitmapPool = pool;
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        return blurBitmap(resource, outWidth, outHeight);
    }

    private Resource<Bitmap> blurBitmap(Resource<Bitmap> source, int width, int height) {
        Bitmap bitmap = source.get();

        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();

        // Integer division, so sampling must be positive: a 301-pixel width with sampling 2 gives
        // 150.
        int scaledWidth = mWidth / sampling;
        int scaledHeight = mHeight / sampling;

        Bitmap bitmapToUse = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapToUse);
        // Scaling the canvas by 1/sampling makes the full-size source fit the reduced bitmap, and
        // the filter flag smooths the downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        try {
            // Each pass blurs the previous result again, so three passes give a stronger blur than
            // one pass at the same radius.
            bitmapToUse = BitmapBlur.blurBitmap(appContext, bitmapToUse, radius);
            bitmapToUse = BitmapBlur.blurBitmap(appContext, bitmapToUse, radius);
            bitmapToUse = BitmapBlur.blurBitmap(appContext, bitmapToUse, radius);
        } catch (RSRuntimeException x) {
            // fall back to the software blur when RenderScript fails
            bitmapToUse = FastBlur.blur(bitmapToUse, radius, true);
        }


        // The returned resource puts its bitmap back into the same pool when Glide recycles it.
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(bitmapToUse, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
