/*
 * Prepares a coloring page for a FillColorImageView off the main thread. It decodes the repaint
 * bitmap from cache and builds the reference color image: a file source when FillConfig is
 * overridden, otherwise a PNG scaled to the repaint size. It then asks the callback's view to load
 * the fill state, either from a reused colored bitmap or from the colored cache file. The callback
 * is held weakly and checked before the view is touched, and again on the main thread, where a
 * null result is reported as an error. Holders given to setReuseBitmap are retained there and
 * released only by destroy.
 */
package com.minovex.business.color.draw.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.debug.log.Logger;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.model.source.BitmapSource;
import com.minovex.color.fill.model.source.FileSource;
import com.minovex.color.fill.model.source.ImageSource;
import com.minovex.common.util.CrashReporter;
import com.minovex.library.base.PendingAction;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ColorDrawInitTask extends AsyncTask<Void, Void, ColorDrawInitTask.InitResult>{
    /**
     * Weak, so a pending task does not keep a dismissed host alive. Every use checks it for null.
     */
    private final Reference<ColorDrawCallback> dialogRef;
    private final int colorMode;
    private final String paintId;
    private final int drawFlags;

    /**
     * Optional shared bitmap holders. Either may yield null or a recycled bitmap, and the readers
     * treat that as absent.
     */
    private PendingAction coloredRef;
    private PendingAction idleRef;

    public ColorDrawInitTask(ColorDrawCallback drawDialog, String paintId, int colorMode,
                             int drawFlags) {
        this.dialogRef = new WeakReference<>(drawDialog);
        this.paintId = paintId;
        this.colorMode = colorMode;
        this.drawFlags = drawFlags;

    }

    /**
     * Either argument may be null. retain returns the new reference count, which is logged
     * together with the bitmap for tracing.
     */
    public void setReuseBitmap(PendingAction coloredBitmapRef, PendingAction idleBitmapRef){
        this.coloredRef = coloredBitmapRef;
        if (coloredRef != null) {
            int count = coloredRef.retain();
            CrashReporter.addEvent("[BitmapRef] ReplayInitTask setReuseBitmap coloredBitmapRef : " + coloredRef.get() + ", ref = " + count);
        }
        this.idleRef = idleBitmapRef;
        if (idleRef != null) {
            int count = idleRef.retain();
            CrashReporter.addEvent("[BitmapRef] ReplayInitTask setReuseBitmap idleBitmapRef : " + idleRef.get() + ", ref = " + count);
        }
    }

    public void destroy() {
        CrashReporter.addEvent("[BitmapRef] ReplayInitTask destroy begin....");
        // Nulling each holder after release keeps a second destroy call from releasing it again.
        if (coloredRef != null) {
            coloredRef.release();
            coloredRef = null;
        }
        if (idleRef != null) {
            idleRef.release();
            idleRef = null;
        }
        CrashReporter.addEvent("[BitmapRef] ReplayInitTask destroy OK!");
    }

    // decode bitmap
    private Bitmap decodeBitmap(String idle, boolean updateCache) {
        // decode bitmap from file
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Android only reuses memory through inBitmap when inMutable is set.
        options.inMutable = true;
        // reuse the idle bitmap's memory when it is still valid
        Bitmap temp = null;

        // The idle bitmap's memory is reused only if it exists and is not recycled. Otherwise
        // decodeFile allocates a new bitmap.
        if (idleRef != null) {
            temp = idleRef.get();

            if (temp != null && !temp.isRecycled()) {
            } else {
                temp = null;
                CrashReporter.reportError("mIdleBitmapRef get null bitmap: " + temp, true);
            }
        }
        options.inBitmap = temp;
        Bitmap bm = BitmapFactory.decodeFile(CacheFiles.getRepaintFile(idle)
                .getAbsolutePath(), options);
        // A failed decode deletes the repaint file, so the unreadable cache entry is discarded.
        if (bm == null) {
            CacheFiles.getRepaintFile(idle).delete();
            return null;
        }
        return bm;
    }

    @Override
    protected InitResult doInBackground(Void... params) {
        Logger.trace("ColorDrawInitTask", "doInBackground start");
        Bitmap drawPicture = decodeBitmap(paintId, colorMode == 2);
        if (drawPicture == null) {
            return null;
        }

        // 计算图片资源的宽高缩放比例
        ImageSource imageSource;
        float[] scale;
        // With an override, the color image is read from file at the configured scale and no
        // resizing happens here, so the scale stays 1:1.
        if (FillConfig.isOverridden()) {
            imageSource = FileSource.of(CacheFiles.getImageFile(paintId), FillConfig.getEffectiveScale());
            scale = new float[]{1, 1};
        } else {
            Bitmap colorImage;
            try {
                int drawPictureWidth = drawPicture.getWidth();
                int drawPictureHeight = drawPicture.getHeight();

                Bitmap bitmap;
                Matrix matrix;
                String imagePath = CacheFiles.getImageFile(paintId).getAbsolutePath();

                // Only PNG paths are accepted. Anything else ends the task with a null result,
                // which is delivered as an error.
                if (!imagePath.endsWith("png")) {
                    return null;
                }

                bitmap = BitmapFactory.decodeFile(imagePath, null);
                if (bitmap == null) {
                    return null;
                }

                int oriImgWidth = bitmap.getWidth();
                int oriImgHeight = bitmap.getHeight();

                // Example: a 1024x1024 repaint and a 512x512 color image give scale 2.0 on both
                // axes. The color image is stretched to 1024x1024 and the original is recycled.
                if (drawPictureWidth == oriImgWidth && drawPictureHeight == oriImgHeight) {
                    // the width and height of the draw picture are the same as the color image.
                    colorImage = bitmap;
                    scale = new float[]{1, 1};
                } else {
                    float scaleHor = ((float) drawPictureWidth) / oriImgWidth;
                    float scaleVer = ((float) drawPictureHeight) / oriImgHeight;
                    matrix = new Matrix();
                    matrix.postScale(scaleHor, scaleVer);
                    colorImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    scale = new float[]{scaleHor, scaleVer};
                }

                if (colorImage == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            imageSource = BitmapSource.of(colorImage);
        }

        // The host is fetched only after the heavy decoding, and it must still be enabled before
        // its view is used.
        ColorDrawCallback dialog = dialogRef.get();
        if (dialog == null) {
            return null;
        }

        if (!dialog.checkStateEnable()) {
            return null;
        }

        try {
            Bitmap trueColor = null;
            // One-element out parameter: the view's load method is given this array, and slot 0
            // becomes result.bitmap (null if left unset).
            Bitmap[] drawBitmap = new Bitmap[1];
            FillColorImageView fillView = dialog.getFIV();
            // A live colored bitmap is preferred. Otherwise the colored state is read from its
            // cache file.
            if (coloredRef != null) {
                 trueColor = coloredRef.get();
                if (trueColor != null  && !trueColor.isRecycled()) {
                } else {
                    trueColor = null;
                    CrashReporter.reportError("mColoredBitmapRef get null bitmap", true);
                }
            }

            if (trueColor != null) {
                fillView.loadImageFromBitmap(drawPicture, trueColor, colorMode, drawFlags, scale, drawBitmap);
            } else {
                fillView.loadImageFromFile(drawPicture, CacheFiles.getColoredFile(paintId), colorMode, drawFlags, scale, drawBitmap);
            }


            InitResult result = new InitResult();
            result.bitmap = drawBitmap[0];
            result.colorImage = imageSource;
            return result;
        }catch (ClassCastException e){
            return null;
        }
    }

    @Override
    protected void onPostExecute(InitResult initResult) {
        deliverResult(initResult);
    }

    /**
     * Runs on the main thread. Nothing reaches the host if it is gone or reports itself disabled,
     * so neither error nor completion arrives after dismissal.
     */
    protected void deliverResult(InitResult result) {
        ColorDrawCallback dialog = dialogRef.get();
        if (dialog != null && dialog.checkStateEnable()) {
            if (result == null) {
                dialog.handleColorImageInitError();
            } else {
                dialog.handleColorImageInitComplete(result.colorImage, result.bitmap);
            }
        }
    }

    protected static class InitResult {
        ImageSource colorImage;
        Bitmap bitmap;
    }


    /**
     * Host contract. getFIV and checkStateEnable are called from the background thread,
     * checkStateEnable also from the main thread, and the two handlers only on the main thread.
     */
    public interface ColorDrawCallback {

        FillColorImageView getFIV();

        boolean checkStateEnable();

        void handleColorImageInitError();

        void handleColorImageInitComplete(ImageSource imageSource, Bitmap bitmap);

    }
}
