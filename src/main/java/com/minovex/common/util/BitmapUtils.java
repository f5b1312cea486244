package com.minovex.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class BitmapUtils {
	/**
	 * Returns a new, mutable bitmap of width x height holding the source scaled to it.
	 */
	public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean filter) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, filter);
		if (scaled == src || !scaled.isMutable()) {
			Bitmap copy = scaled.copy(Bitmap.Config.ARGB_8888, true);
			if (scaled != src) {
				scaled.recycle();
			}
			scaled = copy;
		}
		return scaled;
	}

	public static Uri getFileUri(Context context, File file) {
		return Uri.fromFile(file);
	}

	/**
	 * Registers a saved image file with the media store so that galleries list it. False when the
	 * file is missing or could not be registered.
	 */
	public static boolean insertToGallery(Context context, File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			if (Build.VERSION.SDK_INT >= 29) {
				// from API 29 the media store takes no file path: it gets the bytes through the new Uri
				values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + file.getParentFile().getName());
				Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
					out.write(Files.readAllBytes(file.toPath()));
				}
				return true;
			}
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getFileUri(context, file)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Draws the view into a bitmap of its size, clipped to corners of the given radius.
	 */
	public static Bitmap captureView(View view, int radius) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (radius > 0) {
			Path path = new Path();
			path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		view.draw(canvas);
		return bitmap;
	}
}
