/*
 * Stream and file helpers that close the streams passed to them before returning, so callers must
 * not use those streams afterwards. Failures are reported by the return value (null or false)
 * rather than thrown.
 */
package com.minovex.common.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class IoUtils {
	public static byte[] readAll(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		byte[] ret = null;
		ByteArrayOutputStream stream = null;

		try {
			byte[] buffer = new byte[32 * 1024];

			stream = new ByteArrayOutputStream();

			int len;

			// A read error drops any bytes already collected and returns null.
			while ((len = inputStream.read(buffer)) != -1) {
				stream.write(buffer, 0, len);
			}

			ret = stream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(inputStream);
			IoUtils.closeQuietly(stream);
		}
		return ret;
	}

	public static String readString(InputStream inputStream, String charset) {
		byte[] data = readAll(inputStream);
		if (data == null) {
			return null;
		}

		try {
			// Returns null when the read failed or the charset name is not supported.
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean copy(InputStream inputStream, OutputStream outputStream) {
		boolean isSuccess = true;
		try {
			byte[] bytes = new byte[1024];
			int size;
			// Copies 1 KB at a time; both streams are closed whether or not copying succeeded.
			while ((size = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, size);
			}
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			IoUtils.closeQuietly(inputStream);
			IoUtils.closeQuietly(outputStream);
		}
		return isSuccess;
	}

	public static void writeString(String data, OutputStream os) {
		if (data != null && os != null) {
			try {
				// getBytes() uses the platform default charset, and os is closed afterwards, so
				// only one string can be written per stream.
				os.write(data.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(os);
			}
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			// Only IOException from close is swallowed; other runtime exceptions still propagate.
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// nothing
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, File outputFile) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outputFile);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			return false;
		} finally {
			IoUtils.closeQuietly(out);
		}
		return true;
	}


}
