package com.minovex.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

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
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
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
