/*
 * Provides stream helpers for reading a whole stream into bytes or a string, writing a string, and
 * closing without throwing. readBytes closes its input in every case except a null stream, and
 * writeString closes its output after a write attempt.
 */
package com.minovex.abtest.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
	/**
	 * Copies in 32 KB chunks until read returns -1. Returns null for a null stream or on a read
	 * error.
	 */
	public static byte[] readBytes(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		byte[] buffer = new byte[1024 * 32];
		ByteArrayOutputStream baos = null;
		try {
			int count = -1;
			baos = new ByteArrayOutputStream();
			while ((count = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			buffer = baos.toByteArray();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(inputStream);
			IoUtils.closeQuietly(baos);
		}
		return null;
	}

	public static String readString(InputStream inputStream, String encoding) {
		String fromStream = null;
		try {
			// A null result from readBytes makes the String constructor throw; the catch turns
			// that into a null return.
			fromStream = new String(IoUtils.readBytes(inputStream), encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fromStream;
	}


    public static void writeString(String str, OutputStream os) {
        if (str != null && os != null) {
            try {
                // getBytes uses the platform default charset, while the readers decode as UTF-8.
                os.write(str.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(os);
            }
        }
    }


	/***
	 * Close Stream quietly
	 */
	public static void closeQuietly(Closeable closeable) {
		// Only IOException is swallowed; other exceptions from close still propagate.
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignored) {
		}
	}
}
