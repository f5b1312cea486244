/*
 * Saves a bitmap as a PNG in a BibleVerse folder under the public Pictures directory, gets a
 * MediaStore content URI for it, and sends it with an ACTION_SEND intent whose target depends on a
 * type string. shareImageOfType is the entry point: on API 23 and up it first needs both storage
 * permissions, and otherwise it runs ShareImageTask on the thread pool. The task reports to
 * ShareCallback in the order onStart, onSuccess, onFinish. Each share helper returns the exception
 * it caught instead of throwing it, and that exception becomes the onFinish result.
 */
package com.minovex.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareUtils {

    /**
     * Uses the "Other" path, which lets the system pick the app, with an empty subject.
     */
    public static void shareImage(Activity activity, Bitmap bitmap, ShareCallback callback) {
        shareImageOfType(activity, "Other", "", bitmap, callback);
    }

    /**
     * Used on the permission path. It reports onStart and then onSuccess with a null URI, and
     * never onFinish, although no file was shared.
     */
    private static void notifyCallback(ShareCallback callback) {
        if (callback != null) {
            callback.onStart();
            callback.onSuccess(null);
        }
    }

    public static void shareImageOfType(Activity activity, String type,
                                        String title, Bitmap bitmap,
                                        ShareCallback callback) {

        // If either storage permission is missing, nothing is saved or shared in this call. The
        // user is asked instead, and a later call is needed once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // prompt for permission
                final AtomicBoolean clicked = new AtomicBoolean(false);

                // Pressing OK also dismisses the dialog, so clicked stops the dismiss listener
                // from notifying a second time. Either way the callback is notified once.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.pbn_alert_storage_required_share)
                        .setPositiveButton(R.string.pbn_common_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clicked.set(true);
                                // Request code 1; the result goes to the activity, and nothing in
                                // this class receives it.
                                ActivityCompat.requestPermissions(activity, arrayOf(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                ), 1);
                                notifyCallback(callback);
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!clicked.get()) {
                                    notifyCallback(callback);
                                }
                            }
                        })
                        .show();
                return;
            }
        }

        new ShareImageTask(activity, type, title, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }

    /**
     * The result type is Object, but the background step yields only a Uri or null, and
     * onPostExecute casts it back.
     */
    private static class ShareImageTask extends AsyncTask<Bitmap, Void, Object> {

        private Activity activity;
        private Bitmap bitmap;
        private String shareType;
        private String subject;

        private ShareCallback callback;

        /**
         * The bitmap is not passed here; it arrives as the execute argument and is stored when the
         * background work starts.
         */
        ShareImageTask(Activity context, String type, String subject, ShareCallback callback) {
            this.activity = context;
            this.callback = callback;
            this.shareType = type;
            this.subject = subject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background save, so onStart comes before any
            // other callback from the task.
            if (callback != null) callback.onStart();
        }

        @Override
        protected Object doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        /**
         * Runs off the main thread. Returns a content URI for the saved PNG, or null if the bitmap
         * was recycled or any step threw.
         */
        protected Uri saveBitmap(Bitmap... params) {

            bitmap = params[0];
            File file = null;
            try {
                String shareFilePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath();

                File dir = new File(shareFilePath, "BibleVerse");
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }

                //clean cached files
                if (dir.exists() && dir.isDirectory()) {
                    // Every file already in the folder is deleted first, so the folder holds only
                    // the newest share image.
                    File[] files = dir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File temp = files[i];
                        temp.delete();
                    }
                }
                String imagePath;
                // The name is share-, then the current epoch milliseconds, then .png, which gives
                // each save its own path.
                String name = String.format("share-%s.png", System.currentTimeMillis());
                file = new File(dir, name);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // A recycled bitmap cannot be compressed, so null is returned and the caller
                    // ends with a NULL URI failure. The finally block still closes the stream.
                    if (bitmap.isRecycled()) {
                        return null;
                    }
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } finally {
                    fos.close();
                }
                imagePath = file.getAbsolutePath();

                ContentResolver resolver = App.getInstance().getContentResolver();
                Uri result = null;
                // Looks for an existing MediaStore row whose DATA column equals the file's
                // absolute path, so a file that is already indexed is not inserted twice.
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{imagePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/images/media");
                    IoUtils.closeQuietly(cursor);
                    return Uri.withAppendedPath(baseUri, "" + id);
                } else {
                    IoUtils.closeQuietly(cursor);
                    // When no row matched, a new row is inserted holding just the DATA path, and
                    // the insert result, which may be null, is returned as it is.
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
                        result = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            //saveBitmap return result
            shareToApp((Uri) result);
        }

        /**
         * Runs on the main thread. onSuccess fires before any check, even when the URI is null.
         * After that, nothing more is reported if the activity is gone, and a null URI ends with
         * onFinish(false) carrying a NullPointerException.
         */
        protected void shareToApp(Uri uri) {
            super.onPostExecute(uri);
            if (callback != null) callback.onSuccess(uri);
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            if (uri == null) {
                if (callback != null) {
                    callback.onFinish(false, new NullPointerException("NULL URI"));
                }
                return;
            }
            Exception exception;
            // Type strings are matched exactly, case included. An unknown type is logged and ends
            // without onFinish, and a null type throws from the String switch.
            switch (shareType) {
                case "Other":
                    exception = shareToOther(activity, uri);
                    break;
                case "Instagram":
                    exception = shareToInstagram(activity, uri);
                    break;
                case "Messenger":
                    exception = shareToMessenger(activity, uri);
                    break;
                case "Whatsapp":
                    exception = shareToWhatsapp(activity, uri);
                    break;
                case "Email":
                    exception = shareByEmail(activity, uri, subject);
                    break;
                case "Facebook":
                    exception = shareToFacebook(activity, uri);
                    break;
                default:
                    Logger.debug("error type " + shareType);
                    return;
            }
            // success is true only when the chosen helper returned no exception.
            if (callback != null) callback.onFinish(exception == null, exception);
        }
    }

    public interface ShareCallback {
        void onStart();

        void onSuccess(Uri uri);

        void onFinish(boolean success, Exception exception);
    }

    /**
     * Each app-specific helper pins the intent to a single package with setPackage. If that app is
     * not installed, startActivity throws, and the exception is returned so shareToApp reports
     * onFinish(false, e).
     */
    private static Exception shareToMessenger(Activity activity, Uri uri) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.orca");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, App.getInstance()
                    .getResources().getString(R.string.pbn_title_share));
            shareIntent.setType("image/*");
            activity.startActivity(shareIntent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }


    private static Exception shareToInstagram(Activity activity, Uri uri) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, App.getInstance()
                    .getResources().getString(R.string.pbn_title_share));
            shareIntent.setType("image/*");
            activity.startActivity(shareIntent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }


    private static Exception shareToWhatsapp(Activity activity, Uri uri) {
        try {
            Intent whatsappIntent = new Intent();
            whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, App.getInstance()
                    .getResources().getString(R.string.pbn_title_share));
            whatsappIntent.setType("image/*");
            activity.startActivity(whatsappIntent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    private static Exception shareToFacebook(Activity activity, Uri uri) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, App.getInstance().getResources().
                    getString(R.string.pbn_title_share));
            shareIntent.setType("image/*");
            activity.startActivity(shareIntent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }


    /**
     * No package is set, so the system picks the receiving app.
     */
    private static Exception shareToOther(Activity activity, Uri uri) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, App.getInstance()
                    .getResources().getString(R.string.pbn_title_share));
            shareIntent.setType("image/*");
            activity.startActivity(shareIntent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    /**
     * Sends the image as a generic binary attachment, with title as the subject and no body text.
     */
    private static Exception shareByEmail(Activity activity, Uri uri, String title) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.setType("application/octet-stream");
            activity.startActivity(shareIntent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }


    /**
     * Turns varargs into an array; here it builds the permission list.
     */
    @SafeVarargs
    private static <T> T[] arrayOf(T... ts) {
        return ts;
    }
}
