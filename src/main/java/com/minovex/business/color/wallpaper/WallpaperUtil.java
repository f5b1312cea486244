/*
 * Turns a cached thumbnail into a wallpaper. loadWallpaperBitmap decodes the thumbnail for an
 * image id, optionally stamping a watermark in its lower-right corner. setWallpaper tries three
 * routes in turn: the system crop-and-set intent, a crop intent that writes into a temp file, and
 * an attach-data chooser. onActivityResult finishes the first two, matched by request codes 13124
 * and 13107, and reads the same temp file the crop route creates, so both methods must keep the
 * same path and codes.
 */
package com.minovex.business.color.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.common.util.Optional;
import com.minovex.library.base.ToastUtil;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public final class WallpaperUtil {
    public static Observable<Optional<Bitmap>> loadWallpaperBitmap(String imgId,
                                                                   boolean addWaterMark) {
        // The decode is deferred until subscription and runs on the subscriber's scheduler; the
        // bitmap is wrapped because RxJava 2 treats a null from the callable as an error.
        return Observable.fromCallable(() -> loadBitmapOrEmpty(imgId, addWaterMark));
    }

    private static Optional<Bitmap> loadBitmapOrEmpty(String imgId, boolean addWaterMark) throws Exception {
        Bitmap bitmap = decodeColorBitmap(imgId, addWaterMark);
        if (bitmap == null) {
            return Optional.empty();
        }
        return new Optional<>(bitmap);

    }

    /**
     * 设置壁纸：优先使用系统裁剪设置壁纸，失败则裁剪到临时文件，再失败则使用attach方式
     */
    public static void setWallpaper(Activity activity, File wallpaperPath) {
        // Without a WallpaperManager, none of the three routes is tried.
        WallpaperManager systemService1 = (WallpaperManager)activity.getSystemService(Context.WALLPAPER_SERVICE);
        if (systemService1 == null) {
            return ;
        }
        // The authority must match the app's FileProvider, and the file must lie under one of its
        // configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", wallpaperPath);
        WallpaperManager wallpaperManager = (WallpaperManager)activity.getSystemService(Context.WALLPAPER_SERVICE);
        if (wallpaperManager != null) {
            Intent intent = wallpaperManager.getCropAndSetWallpaperIntent(uri);
            // The grant flags let the receiving app read and write the content uri; the result
            // comes back with request code 13124.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // Returning here skips the fallbacks; only an exception while starting the
                // activity falls through to the crop route.
                activity.startActivityForResult(intent, 13124);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The temp file is recreated empty on each call; a createNewFile failure is only logged.
        File file = new File(Environment.getExternalStorageDirectory(), "tempfile");
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri tempUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output follow the screen size in pixels, e.g. a 1080 by 1920 screen asks for
        // a 1080:1920 crop saved at 1080x1920.
        intent.putExtra("aspectX", screenWidth);
        intent.putExtra("aspectY", screenHeight);
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", screenHeight);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // The crop result is written to the temp file rather than returned in the intent.
        intent.putExtra("output", tempUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        try {
            // tempUri travels as an extra, not as the intent data the flags cover, so write and
            // read access is granted to each activity that can handle the crop intent.
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                if (resolveInfo.activityInfo != null) {
                    if (resolveInfo.activityInfo.applicationInfo != null) {
                        String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                        if (packageName == null) {
                            continue;
                        }
                        com.debug.log.Logger.info("WallpaperBitmapUtil", "grant uri permission to " + packageName);
                        activity.grantUriPermission(packageName, tempUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
            activity.startActivityForResult(intent, 13107);
        } catch (Exception e) {
            // If no crop handler starts, the temp file is removed and an attach-data chooser for
            // the original PNG is shown instead, with no result expected.
            e.printStackTrace();
            file.delete();

            // attache模式(类似图片相册中直接设置壁纸)
            Intent intent2 = new Intent(Intent.ACTION_ATTACH_DATA);
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent2.addCategory(Intent.CATEGORY_DEFAULT);
            intent2.setDataAndType(uri, "image/png");
            intent2.putExtra("mimeType", "image/png");
            intent2.putExtra("crop", "true");
            intent2.putExtra("scale", true);
            activity.startActivity(Intent.createChooser(intent2,
                    activity.getResources().getString(R.string.pbn_activity_chooser_title_set_wallpaper)));
        }
    }

    /**
     * 处理裁剪为壁纸的返回结果
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns true when the result was handled. For 13107 with OK, the cropped temp file is
        // streamed to the WallpaperManager. For 13124, success is reported only on OK, but true is
        // returned for any result. A cancelled crop or an unknown code returns false.
        if (requestCode == 13107) {
            if (resultCode == Activity.RESULT_OK) {
                //  通过创建的临时文件获取bitmap流
                File file = new File(Environment.getExternalStorageDirectory(), "tempfile");
                // No temp file means nothing was cropped, so the call returns false without a
                // toast.
                if (!file.exists()) {
                    return false;
                }
                WallpaperManager wallpaperManager = (WallpaperManager)activity.getSystemService(Context.WALLPAPER_SERVICE);
                if (wallpaperManager != null) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        wallpaperManager.setStream(in);
                        ToastUtil.show(R.string.pbn_common_msg_set_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(R.string.pbn_common_msg_set_fail);
                    }
                } else {
                    ToastUtil.show(R.string.pbn_common_msg_set_fail);
                    return false;
                }
              // Also reached after a failed setStream, whose toast has already reported the
              // failure.
              return true;
            }
        } else if (requestCode == 13124) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.show(R.string.pbn_common_msg_set_success);
            }
            return true;
        }
        return false;
    }


    private static Bitmap decodeColorBitmap(String imgId, boolean addWaterMark) {
        File file = CacheFiles.getThumbFile(imgId);
        // Only the cached thumbnail is used; without it, or if it fails to decode, the result is
        // null.
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable bitmap is required because addWatermark draws on it in place through a Canvas.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        if (!addWaterMark) {
            return bitmap;
        }
        return addWatermark(bitmap);
    }

    private static Bitmap addWatermark(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The base size of 96x68 with 12 px margins fits a 512 px wide image and scales up for
        // wider ones. At 1024 px the ratio is 2, giving 192x136 with 24 px margins, drawn at x =
        // 1024 - 192 - 24 = 808.
        int w = 96;
        int h = 68;
        int margin_right = 12;
        int margin_bottom = 12;
        // 水印尺寸以512宽为基准按比例放大
        float ratio = bitmap.getWidth() / 512f;
        if (ratio > 1) {
            w = (int) (w * ratio);
            h = (int) (h * ratio);
            margin_bottom = (int) (margin_bottom * ratio);
            margin_right = (int) (margin_right * ratio);
        }
        Bitmap bmp = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.water_mask_2);
        // Narrower images keep the base size, since a ratio below 1 skips scaling up, but the
        // resource is still resized to 96x68; at exactly 512 px it is drawn at its decoded size.
        if (ratio != 1) {
            bmp = Bitmap.createScaledBitmap(bmp, w, h, true);
        }
        int canvasWidth = bitmap.getWidth();
        int canvasHeight = bitmap.getHeight();
        int drawX = canvasWidth - bmp.getWidth() - margin_right;
        int drawY = canvasHeight - bmp.getHeight() - margin_bottom;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(bitmap);
        // The watermark is painted onto the source bitmap, which is returned as is.
        canvas.drawBitmap(bmp, drawX, drawY, paint);
        return bitmap;
    }
}
