/*
 * Performs user actions on a picture: sharing or saving its thumbnail with a watermark, clearing
 * its progress, and reopening the drawing screen. Share and save both read the cached thumbnail
 * file through decodeImage, which stamps the watermark onto square images only. The result goes
 * either to a share helper or to a PNG in a public Pictures folder. isSharing and lastSaveTime are
 * per-instance guards against repeated taps. reset and restartDraw clear the same timing, hint,
 * click and work-file records; restartDraw then launches the draw activity.
 */
package com.minovex.business.color.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.analytics.ClickRecorder;
import com.minovex.analytics.PicAnalysisTimer;
import com.minovex.analytics.PicHintRecord;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.common.util.BitmapUtils;
import com.minovex.common.util.IoUtils;
import com.minovex.common.util.ShareUtils;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.ToastUtil;
import com.debug.log.Logger;

import java.io.File;

public class ColorImageActions {

    /**
     * Used for clearing records and for gallery insertion; startDraw and restartDraw launch
     * nothing unless it is an Activity.
     */
    private Context context;
    /**
     * Set just before shareImage and cleared in onFinish, or earlier when onSuccess reports a null
     * uri.
     */
    private boolean isSharing;

    public ColorImageActions(Context context) {
        this.context = context;
    }

    /**
     * 分享图片
     */
    public void share(Activity activity, String imageId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // While one share is running, further share calls are ignored.
        if (isSharing) {
            return;
        }
        File file = CacheFiles.getThumbFile(imageId);
        String imageFilePath = file.getAbsolutePath();
        Bitmap bitmap = decodeImage(activity, imageFilePath);
        // A missing or undecodable thumbnail returns before isSharing is set, so later shares are
        // not blocked.
        if (bitmap == null) {
            return;
        }
        isSharing = true;
        ShareUtils.shareImage(activity, bitmap, new ShareUtils.ShareCallback() {

            @Override
            public void onStart() {
                Logger.info("onSaveImageStarted");
            }

            @Override
            public void onSuccess(Uri uri) {
                Logger.info("onSaveImageFinished uri: " + uri);
                if (uri == null) {
                    isSharing = false;
                }
            }

            @Override
            public void onFinish(boolean success, Exception e) {
                isSharing = false;
                if (!success) {
                    ToastUtil.showToast(R.string.pbn_toast_share_failed);
                } else {
                    AchieveManager.getInstance().triggerEvent(AchieveEventData.AchieveEvent.SHARE,null);
                }
            }
        });
    }

    /**
     * Set only after a write attempt, so calls rejected for permission or a missing thumbnail do
     * not start the 2000 ms window.
     */
    private long lastSaveTime;

    /**
     * 保存图片到相册
     */
    public void saveToGallery(String imageId) {
        long now = System.currentTimeMillis();
        // E.g. after a save at t=10000, a call at 11500 is ignored and one at 12000 proceeds.
        if (now - lastSaveTime < 2000) {
            return;
        }

        // -1 is the value of PackageManager.PERMISSION_DENIED, so any other result counts as
        // granted.
        boolean permission = ( -1 ) != ActivityCompat.checkSelfPermission(App.getInstance(), "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permission) {
            File saveFile;
            File externalStorage = (Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES));
            File mediaStorageDir = new File(externalStorage, "PaintByNumber");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            File file = CacheFiles.getThumbFile(imageId);
            if (!file.exists()) {
                ToastUtil.showToast(R.string.pbn_toast_img_save_failed);
                return;
            }
            // Files are named by image id, and an existing file is deleted first so the new export
            // replaces it.
            saveFile = new File(mediaStorageDir, imageId + ".png");
            if (saveFile.exists()) {
                saveFile.delete();
            }
            Bitmap bitmap = decodeImage(App.getInstance(), file.getAbsolutePath());
            IoUtils.saveBitmap(bitmap, saveFile) ;
            lastSaveTime = now;
            // The gallery entry and the toast depend on this result, not on saveBitmap.
            boolean success = BitmapUtils.insertToGallery(context, saveFile);
            if (success) {
                ToastUtil.showToast(R.string.pbn_toast_img_saved, Gravity.CENTER);
            } else {
                ToastUtil.showToast(R.string.pbn_toast_img_save_failed, Gravity.CENTER);
            }
        } else {
            ToastUtil.showToast(R.string.pbn_toast_img_save_failed);
        }
    }

    /**
     * 恢复原图（清除当前一切记录）
     */
    public void reset(String imageId) {
        // Clears timing, hint and click records, deletes work files, broadcasts a mode change with
        // value 3 for the image, then calls deleteAllWorkFiles; the broadcast falls between the
        // two deletions.
        PicAnalysisTimer.clearRecord(context, imageId);
        PicHintRecord.create().clear(imageId);
        ClickRecorder clickRecorder = new ClickRecorder(imageId);
        clickRecorder.clearSaved();
        CacheStore.deleteWorkFiles(imageId);
        ImgChangeReceiver.notifyImgModeChange(context, imageId, 3);
        CacheStore.deleteAllWorkFiles(imageId);
    }

    /**
     * 去涂色
     */
    public void startDraw(String imageId, String source) {
        // Passes 3 where restartDraw passes 2; all other arguments are the same.
        if (context instanceof Activity) {
            ColorDrawActivity.startForResultA((Activity) context, imageId, 3, source, 13, false);
        }
    }

    /**
     * 重新涂色
     */
    public void restartDraw(String imageId, String source) {
        // Work files and records are cleared before launching, so the draw screen opens with no
        // saved progress.
        CacheStore.deleteWorkFiles(imageId);
        PicAnalysisTimer.clearRecord(context, imageId);
        PicHintRecord.create().clear(imageId);
        ClickRecorder clickRecorder = new ClickRecorder(imageId);
        clickRecorder.clearSaved();
        if (context instanceof Activity) {
            ColorDrawActivity.startForResultA((Activity) context, imageId, 2, source, 13, false);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of src, with the watermark's right and bottom edges
     * xOffset and yOffset from src's edges; src itself is not modified or recycled. Example:
     * 512x512 src, 96x68 watermark, offsets 14 give x=512-96-14=402, y=512-68-14=430.
     */
    public static Bitmap drawWatermark(Bitmap src, Bitmap watermark, int xOffset, int yOffset) {
        int w = src.getWidth();
        int h = src.getHeight();
        int x = w - watermark.getWidth() - xOffset;
        int y = h - watermark.getHeight() - yOffset;
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, x, y, null);
        return newBitmap;
    }

    /**
     * Scales to exactly w by h, with independent x and y factors, and recycles src, so callers
     * must not use src afterwards.
     */
    private static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        if (src == null) {
            return null;
        }
        int height = src.getHeight();
        int width = src.getWidth();
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
        if (!src.isRecycled()) {
            src.recycle();
        }
        return bitmap;
    }

    /**
     * The decoded resource is scaled only when its size differs from the requested one.
     */
    static Bitmap loadWatermark(Context context, int w, int h) {
        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mask_2);
        if (watermark.getWidth() != w || watermark.getHeight() != h) {
            watermark = scaleBitmap(watermark, w, h);
        }
        return watermark;
    }

    private Bitmap decodeImage(Context context, String path) {
        return addWatermark(context, BitmapFactory.decodeFile(path));
    }

    /**
     * Non-square images are returned unchanged. Square ones get a watermark whose size and margin
     * use 512 px as the base, multiplied by the integer quotient width/512 when it exceeds 1.
     * Example: 1024 px gives n=2, so 192x136 and margin 28; 800 px gives n=1, so the base 96x68
     * and margin 14 are kept.
     */
    public static Bitmap addWatermark(Context context, Bitmap src) {
        if (src == null) {
            return null;
        }
        if (src.getWidth() != src.getHeight()) {
            return src;
        }
        // 基于512分辨率的边距，不同尺寸等比放大
        int margin = 14;
        int width = 96;
        int height = 68;
        int n = src.getWidth() / 512;
        if (n > 1) {
            width = width * n;
            height = height * n;
            margin = margin * n;
        }
        final Bitmap watermark = loadWatermark(context, width, height);
        return drawWatermark(src, watermark, margin, margin);
    }
}
