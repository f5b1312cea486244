/*
 * Sets an image as wallpaper after obtaining storage permission. setWallpaper asks for write
 * access through Dexter, with a snackbar anchored on the decor view. On grant, loadAndSave decodes
 * the cached thumbnail on an io thread, writes it as a PNG under the public Pictures folder and
 * asks the media scanner to index it. Back on the main thread, the file goes to
 * WallpaperUtil.setWallpaper, or a load-error toast is shown. The disposable and disposed fields
 * let cancel stop a running load and block any later one.
 */
package com.minovex.business.color.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;

import com.coloringgame.artdesgin.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.minovex.App;
import com.minovex.common.util.BitmapUtils;
import com.minovex.common.util.IoUtils;
import com.minovex.common.util.Optional;
import com.minovex.library.base.ToastUtil;
import com.minovex.permission.PermissionSnackbarListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class WallpaperPresenter implements WallpaperContract {

    private final Activity activity;
    private Disposable disposable;
    /**
     * Once cancel sets this, it is never cleared, so the presenter cannot start another load.
     */
    private boolean disposed;

    public WallpaperPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setWallpaper(String imgId) {
        Window window = activity.getWindow();
        // The decor view is the snackbar anchor, so without it no permission request is made.
        if (window == null || window.getDecorView() == null) {
            return;
        }
        requestStoragePermission(activity, window.getDecorView(), () ->
                doSetWallpaper(imgId));
    }

    private void doSetWallpaper(String imgId) {
        loadAndSave(imgId);
    }

    @Override
    public void cancel() {
        // Setting the flag first also stops a load that a permission grant arriving after cancel
        // would otherwise start.
        disposed = true;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Both hooks are protected, so a subclass can change how the saved file is applied or how a
     * failure is reported.
     */
    protected void applyWallpaper(File wallpaperPath) {
        WallpaperUtil.setWallpaper(activity, wallpaperPath);
    }


    protected void showLoadError() {
        ToastUtil.show(R.string.pbn_err_msg_img_load_err);
    }

    private void loadAndSave(String imgId) {
        if (disposed) {
            return;
        }
        // Any earlier load is disposed, so only the latest result reaches the main thread.
        if (disposable != null) {
            disposable.dispose();
        }
        // subscribeOn places both the bitmap decode and the map step, which writes the file, on
        // the io scheduler; only result handling runs on the main thread.
        WallpaperUtil.loadWallpaperBitmap(imgId, false)
                .subscribeOn(Schedulers.io())
                .map(op -> decodeWallpaper(imgId, op))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Optional<File>>() {
                    @Override
                    public void onNext(Optional<File> op) {
                        handleResult(op);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Called before any item arrives, so cancel can dispose the load while it
                        // runs.
                        disposable = d;
                    }

                    public void handleResult(Optional<File> op) {
                        // Emptiness is checked by identity with Optional.EMPTY; an empty value
                        // means the thumbnail was missing or the file was not written.
                        if (op == Optional.EMPTY) {
                            showLoadError();
                        } else {
                            applyWallpaper(op.value);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors from the decode or save steps end in the same toast as an empty
                        // result.
                        if (t != null) {
                            t.printStackTrace();
                        }
                        showLoadError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Maps a missing bitmap, or a save that yields no file, to an empty value; otherwise it wraps
     * the saved file.
     */
    private static Optional<File> decodeWallpaper(String imgId, Optional<Bitmap> bitmap) throws Exception {
        if (bitmap == Optional.EMPTY) {
            return Optional.empty();
        }
        File wallpaperPath = saveWallpaperFile(bitmap.value, imgId);
        if (wallpaperPath != null) {
            return new Optional<>(wallpaperPath);
        } else {
            return Optional.empty();
        }
    }

    private static void requestStoragePermission(Activity activity,
                                          View anchorView, Runnable onGranted) {
        // With no anchor, the request is skipped and onGranted never runs.
        if (anchorView == null) {
            return;
        }
        // The granted listener runs onGranted; the snackbar carries the storage-required message
        // with a settings action.
        PermissionSnackbarListener permissionSnackbarListener =
                PermissionSnackbarListener.Builder.with(anchorView, R.string.pbn_alert_storage_required_download)
                        .setAction(R.string.pbn_common_btn_settings)
                        .setGrantedListener(response -> runAfterPermission(onGranted, response))
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar snackbar) {
                                com.debug.log.Logger.debug("permission", " ========> ");
                            }

                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                com.debug.log.Logger.debug("permission", " ========> ");
                            }
                        })
                        .build();
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(permissionSnackbarListener)
                .check();
    }

    private static void runAfterPermission(Runnable onSuc, PermissionGrantedResponse response) {
        onSuc.run();
    }


    private static File saveWallpaperFile(Bitmap bitmap, String imgId) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File parent = new File(file, "PaintByNumber");
        File wallpaperDir = new File(parent, "wallpaper");
        // The mkdirs result is not checked; a directory that could not be made shows up later as a
        // missing file.
        if (!wallpaperDir.exists()) {
            wallpaperDir.mkdirs();
        }
        // The name joins the id and the current time in seconds, e.g. id "abc" at 1234 s gives
        // w_abc1234.png. A second save in the same second reuses that name, so any existing file
        // is removed first.
        String tc = String.valueOf(System.currentTimeMillis() / 1000);
        File wallpaperPath = new File(wallpaperDir, "w_" + imgId + tc + ".png");
        if (wallpaperPath.exists()) {
            wallpaperPath.delete();
        }
        IoUtils.saveBitmap(bitmap, wallpaperPath);
        // A missing file after saving returns null, which becomes an empty value and a load-error
        // toast.
        if (!wallpaperPath.exists()) {
            return null;
        }
        // A media-scan failure is only logged and does not change the returned path.
        try {
            Context context = App.getInstance();
            Uri fileUri = BitmapUtils.getFileUri(context, wallpaperPath);
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    fileUri);
            context.sendBroadcast(mediaScannerIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wallpaperPath;

    }


}
