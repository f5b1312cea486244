package com.minovex.color.fill.view.gestures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.ImageRegionDecoder;
import com.minovex.color.fill.view.gestures.loader.Factory;
import com.minovex.color.fill.view.gestures.loader.ImageDecoder;

/**
 * The zoom, pan and tiling view of the colouring screen, on the served subsampling image view. The
 * image (line art) is drawn between two hooks that get the region-map-to-view matrix:
 * drawBaseImage (the colour layer, under the line art) and drawNumberLabels (over it). Region
 * pixels are source pixels times the source-to-region factor.
 */
public class GestureListenerHolder extends SubsamplingScaleImageView {

    /** Region map pixels to view pixels, as of the last draw. */
    protected Matrix viewMatrix;
    private float[] region2SourceFactor, source2RegionFactor;
    private int[] regionSize;
    private float defaultScale;
    private boolean doubleTapEnabled = true;
    private Bitmap displayBitmap;
    private OnImageEventListener imageEventListener;
    private ImageDecoder tileDecoder;
    private final Paint underPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GestureListenerHolder(Context context, AttributeSet attr) {
        super(context, attr);
        underPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    public GestureListenerHolder(Context context) {
        this(context, null);
    }

    /** Events of the image; onTileInited comes once the region decoder knows the image size. */
    public static abstract class OnImageEventListener extends DefaultOnImageEventListener {
        public void onTileInited(ImageDecoder decoder, int[] info) {
        }
    }

    /** Adapter whose onComplete runs when the image is loaded. */
    public static class ImageEventListener extends OnImageEventListener {
        public void onComplete() {
        }

        @Override
        public void onImageLoaded() {
            onComplete();
        }
    }

    /** Scale changes of the view (onScaleChanged); centre changes are ignored unless overridden. */
    public static class OnStateChangedListener extends DefaultOnStateChangedListener {
    }

    /** Animation end events; override only those needed. */
    public static class OnAnimationEventListener extends DefaultOnAnimationEventListener {
    }

    public interface AnimationListener {
        void onAnimationComplete();

        void onAnimationInterrupted();

        void onAnimationCancelled();
    }

    /** An AnimationListener as the animation event listener of an AnimationBuilder. */
    public static OnAnimationEventListener asEventListener(final AnimationListener listener) {
        return new OnAnimationEventListener() {
            @Override public void onComplete() {
                listener.onAnimationComplete();
            }

            @Override public void onInterruptedByUser() {
                listener.onAnimationInterrupted();
            }

            @Override public void onInterruptedByNewAnim() {
                listener.onAnimationCancelled();
            }
        };
    }

    public void setImage(BitmapLoader loader) {
        if (loader == null) {
            recycle();
            displayBitmap = null;
            return;
        }
        displayBitmap = loader.bitmap;
        setImage(loader.source);
    }

    public Bitmap getDisplayBitmap() {
        return displayBitmap;
    }

    public void setBitmapDecoderFactory(final Factory<? extends com.minovex.color.fill.view.gestures.loader.BitmapLoader> factory) {
        setBitmapDecoderFactory(() -> {
            com.minovex.color.fill.view.gestures.loader.BitmapLoader loader = factory.make();
            return (com.davemorrissey.labs.subscaleview.decoder.ImageDecoder) loader::loadBitmap;
        });
    }

    /**
     * The decoder made here stays open until the view is recycled or gets another one, so the
     * listener's onTileInited may still use it after the view switched to a full bitmap.
     */
    public void setRegionDecoderFactory(final Factory<? extends ImageDecoder> factory) {
        setRegionDecoderFactory(() -> {
            final ImageDecoder decoder = factory.make();
            return new ImageRegionDecoder() {
                @Override public Point init(Context context, Uri uri) throws Exception {
                    synchronized (GestureListenerHolder.this) {
                        releaseTileDecoder();
                        tileDecoder = decoder;
                    }
                    Point size = decoder.getImageSize(context, uri);
                    if (size == null) {
                        throw new IllegalStateException("region decoder has no image size");
                    }
                    post(() -> {
                        if (imageEventListener != null) {
                            imageEventListener.onTileInited(decoder, new int[]{size.x, size.y});
                        }
                    });
                    return size;
                }

                @Override public Bitmap decodeRegion(Rect sRect, int sampleSize) {
                    return decoder.decodeRegion(sRect, sampleSize);
                }

                @Override public boolean isReady() {
                    return decoder.isReady();
                }

                @Override public void recycle() {
                }
            };
        });
    }

    private synchronized void releaseTileDecoder() {
        if (tileDecoder != null) {
            tileDecoder.recycle();
            tileDecoder = null;
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        releaseTileDecoder();
    }

    @Override
    public void setOnImageEventListener(SubsamplingScaleImageView.OnImageEventListener listener) {
        imageEventListener = listener instanceof OnImageEventListener ? (OnImageEventListener) listener : null;
        super.setOnImageEventListener(listener);
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!doubleTapEnabled && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // a cancel before each first touch keeps the gesture detectors from seeing a double tap
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return super.onTouchEvent(event);
    }

    public void setScaleLocked(boolean locked) {
        setZoomEnabled(!locked);
        setPanEnabled(!locked);
    }

    /** Re-applies the scale limits to the current scale and centre. */
    public void refreshScale() {
        if (isReady()) {
            setScaleAndCenter(getScale(), getCenter());
        }
        invalidate();
    }

    public void setRegionFactors(float[] region2Source, float[] source2Region, int[] regionSize) {
        this.region2SourceFactor = region2Source;
        this.source2RegionFactor = source2Region;
        this.regionSize = regionSize;
        postInvalidate();
    }

    public boolean isBaseParamSet() {
        return source2RegionFactor != null && isReady();
    }

    public float[] getSource2regionFactor() {
        return source2RegionFactor;
    }

    public float getDefaultScale() {
        return defaultScale;
    }

    /** Rewrites view pixels in place into region map pixels. */
    public void mapTouchPoint(float[] point) {
        PointF source = viewToSourceCoord(point[0], point[1]);
        if (source == null || source2RegionFactor == null) {
            return;
        }
        point[0] = source.x * source2RegionFactor[0];
        point[1] = source.y * source2RegionFactor[1];
    }

    @Override
    protected void onReady() {
        super.onReady();
        defaultScale = getScale();
        onMultiWindowCheck();
    }

    /** Called once the view is ready. */
    protected void onMultiWindowCheck() {
    }

    /** Called when the fill engine behind the view stops. */
    public void onReset() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.saveLayer(null, null);
        super.onDraw(canvas);
        if (isReady() && source2RegionFactor != null) {
            float scale = getScale();
            PointF origin = sourceToViewCoord(0, 0);
            if (viewMatrix == null) {
                viewMatrix = new Matrix();
            }
            viewMatrix.setScale(scale / source2RegionFactor[0], scale / source2RegionFactor[1]);
            viewMatrix.postTranslate(origin.x, origin.y);
            drawBaseImage(canvas, viewMatrix, underPaint, isImageLoaded(), scale, 1 / scale);
            canvas.restoreToCount(save);
            drawNumberLabels(canvas, viewMatrix, overPaint, displayBitmap == null || !displayBitmap.isRecycled());
        } else {
            canvas.restoreToCount(save);
        }
    }

    /** Draws under the image; the paint puts what is drawn behind what is there. */
    protected void drawBaseImage(Canvas canvas, Matrix regionToView, Paint paint, boolean imageLoaded,
            float source2ViewScale, float view2SourceScale) {
    }

    /** Draws over the image. */
    protected void drawNumberLabels(Canvas canvas, Matrix regionToView, Paint paint, boolean baseNotRecycled) {
    }
}
