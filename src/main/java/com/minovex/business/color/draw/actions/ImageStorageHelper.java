/*
 * Puts saving and sharing of pictures behind the external-storage write permission, and loads
 * watermarked bitmaps for them. Each request method checks its arguments, builds a snackbar
 * permission listener whose granted callback does the action, and hands that listener to Dexter.
 * The instance methods work from a file path through the wrapped ColorImageActions and the held
 * activity; the static ones work from an in-memory bitmap. loadBitmap prefers a cached file and
 * falls back to a url download, and saveBitmapToPictures writes a bitmap into a Pictures subfolder
 * and registers it with the gallery.
 */
package com.minovex.business.color.draw.actions;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.color.share.ColorImageActions;
import com.minovex.common.util.BitmapUtils;
import com.minovex.common.util.IoUtils;
import com.minovex.common.util.Optional;
import com.minovex.common.util.ShareUtils;
import com.minovex.library.base.ToastUtil;
import com.minovex.permission.PermissionSnackbarListener;

import java.io.File;
import java.util.concurrent.ExecutionException;

import io.reactivex.Observable;

/**
 * @desc 申请存储权限后保存或分享图片
 */
public class ImageStorageHelper {

    /**
     * Does the path-based save and share once permission is granted, and is built from the same
     * activity that Dexter uses.
     */
    private final ColorImageActions helper;

    private final Activity activity;

    public ImageStorageHelper(Activity activity) {
        helper = new ColorImageActions(activity);
        this.activity = activity;
    }

    /**
     * A null view or an empty path returns before any permission check, so nothing is shown or
     * saved.
     */
    public void requestDownloadPermission(View v, String path) {
        if (v == null || TextUtils.isEmpty(path)) {
            return;
        }

        PermissionSnackbarListener dialogMultiplePermissionsListener =
            PermissionSnackbarListener.Builder.with(v, R.string.pbn_alert_storage_required_download)
                .setAction(R.string.pbn_common_btn_settings)
                .setGrantedListener(response -> onDownloadPermissionGranted(path, response))
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        Logger.debug("permission", " ========> ");
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        Logger.debug("permission", " ========> ");
                    }
                })
                .build();

        // check() requests the permission if it is not yet held. The save happens only through the
        // granted callback, so a denial never reaches saveToGallery.
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(dialogMultiplePermissionsListener)
            .check();
    }

    private void onDownloadPermissionGranted(String path, PermissionGrantedResponse response) {
        Logger.debug("permission", " STORAGE permission granted");
        helper.saveToGallery(path);
    }

    /**
     * Nothing runs until subscription, and the work then blocks on file decoding and on the
     * download, so subscribe off the main thread. Exceptions other than interruption or a failed
     * load reach the subscriber as errors.
     */
    public static Observable<Optional<Bitmap>> loadBitmap(String id, String url) {
        return Observable.fromCallable(() -> loadBitmapSync(id, url));
    }

    /**
     * Tries the cached file first, then the url. Returns a watermarked bitmap, or an empty Optional
     * when the download yields nothing or when there is no usable cache and url is null.
     */
    private static Optional<Bitmap> loadBitmapSync(String id, String url) throws Exception {

        Bitmap bitmap = null;
        File bitmapFile = CacheFiles.getJigsawFile(id);

        if (bitmapFile.exists()) {
            try {
                bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                // If decoding throws, the file is deleted so later calls do not try it again.
                // bitmap stays null, so the url is tried below.
                bitmapFile.delete();
            }
        }

        // size[0] is the target width and size[1] the height; both are used to scale the cached
        // image and to size the download.
        int[] size = CacheStore.getBitmapSize(2, 1);
        if (bitmap != null) {
            // A cache hit is rescaled to the target size and watermarked, then returned without
            // touching the url.
            bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
            bitmap = ColorImageActions.addWatermark(App.getInstance(), bitmap);
            return new Optional<>(bitmap);
        }

        if (url == null) {
            return Optional.empty();
        }


        // get() blocks until the load completes. An interruption or a failed load is only logged,
        // which leaves bitmap null so an empty Optional is returned.
        try {
            // 本地文件不可用时从 url 加载
            bitmap = ImageLoader.with(App.getInstance())
                    .asBitmap()
                    .load(url)
                    .submit(size[0], size[1])
                    .get();
            if (bitmap != null) {
                bitmap = ColorImageActions.addWatermark(App.getInstance(), bitmap);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            return new Optional<>(bitmap);
        }

        return Optional.empty();
    }


    /**
     * Static variant for an in-memory bitmap; a null view or bitmap returns at once. On grant, the
     * bitmap goes to saveBitmapToPictures under the given name.
     */
    public static void requestSaveImagePermission(Activity activity, View v, Bitmap bitmap, String name) {
        if (v == null || bitmap == null) {
            return;
        }

        PermissionSnackbarListener dialogMultiplePermissionsListener =
            PermissionSnackbarListener.Builder.with(v, R.string.pbn_alert_storage_required_download)
                .setAction(R.string.pbn_common_btn_settings)
                .setGrantedListener(response -> onSaveImagePermissionGranted(bitmap, name, response))
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        Logger.debug("permission", " ========> ");
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        Logger.debug("permission", " ========> ");
                    }
                })
                .build();

        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(dialogMultiplePermissionsListener)
            .check();
    }

    private static void onSaveImagePermissionGranted(Bitmap bitmap, String name, PermissionGrantedResponse response) {
        saveBitmapToPictures(bitmap, name);
    }

    /**
     * Follows the same permission flow as saving but with the share prompt text. On grant, the
     * bitmap is shared through ShareUtils from the given activity.
     */
    public static void requestSharePermission(Activity activity, View v, Bitmap bitmap) {
        if (v == null || bitmap == null) {
            return;
        }

        PermissionSnackbarListener dialogMultiplePermissionsListener =
            PermissionSnackbarListener.Builder.with(v, R.string.pbn_alert_storage_required_share)
                .setAction(R.string.pbn_common_btn_settings)
                .setGrantedListener(response -> onSharePermissionGranted(activity, bitmap, response))
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        Logger.debug("permission", " ========> ");
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        Logger.debug("permission", " ========> ");
                    }
                })
                .build();

        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(dialogMultiplePermissionsListener)
            .check();
    }

    private static void onSharePermissionGranted(Activity activity, Bitmap bitmap, PermissionGrantedResponse response) {
        ShareUtils.shareImage(activity, bitmap, new ShareUtils.ShareCallback() {
            @Override
            public void onStart() {
                Logger.verbose("onSaveImageStarted");
            }

            @Override
            public void onFinish(boolean result, Exception imageRetrieveError) {
                // Only a failure is shown to the user; success and the returned uri need no
                // handling here.
                if (!result) {
                    ToastUtil.show(R.string.pbn_toast_share_failed);
                }
            }

            @Override
            public void onSuccess(Uri uri) {

            }
        });
    }


    /**
     * Shares by path: a null view or an empty path returns early, and on grant the wrapped
     * ColorImageActions shares the file from the held activity.
     */
    public void requestSharePathPermission(View v, String path) {
        if (v == null || TextUtils.isEmpty(path)) {
            return;
        }

        PermissionSnackbarListener dialogMultiplePermissionsListener =
            PermissionSnackbarListener.Builder.with(v, R.string.pbn_alert_storage_required_share)
                .setAction(R.string.pbn_common_btn_settings)
                .setGrantedListener(response -> onSharePathPermissionGranted(path, response))
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        Logger.debug("permission", " ========> ");
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        Logger.debug("permission", " ========> ");
                    }
                })
                .build();

        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(dialogMultiplePermissionsListener)
            .check();
    }

    private void onSharePathPermissionGranted(String path, PermissionGrantedResponse response) {
        helper.share(activity, path);
    }


    /**
     * Runs on the calling thread and touches the file system. The toast shown afterwards reflects
     * whether the gallery insert succeeded.
     */
    public static void saveBitmapToPictures(Bitmap bitmap, String name) {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(root, "PaintByNumber");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Whole seconds since the epoch keep names apart: name abc saved at 1234567890 ms becomes
        // j_abc1234567.png. A second save of the same name within that second replaces the earlier
        // file, because an existing file is deleted first.
        String prefix = String.valueOf(System.currentTimeMillis() / 1000);
        File coloredFile = new File(dir, "j_" + name + prefix + ".png");
        if (coloredFile.exists()) {
            coloredFile.delete();
        }

        IoUtils.saveBitmap(bitmap, coloredFile);

        boolean imgScan = BitmapUtils.insertToGallery(App.getInstance(), coloredFile);
        if (imgScan) {
            ToastUtil.show(R.string.pbn_toast_img_saved, Gravity.CENTER);
        } else {
            ToastUtil.show(R.string.pbn_toast_img_save_failed, Gravity.CENTER);
        }
    }

}
