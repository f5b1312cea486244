/*
 * Reads a file from the app's assets as a UTF-8 string, returning null when the file cannot be
 * opened.
 */
package com.minovex.abtest.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
	
	public static String defaultText="";

	public static String readAsset(Context context, String fileName) {
		try {
			InputStream ii = context.getAssets().open(fileName);
			return IoUtils.readString(ii, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}
