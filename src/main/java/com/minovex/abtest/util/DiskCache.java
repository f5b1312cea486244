/*
 * Saves the raw config response in the private app file "abtestDiskCache" and reads it back. Each
 * write replaces the whole file.
 */
package com.minovex.abtest.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {

    public static void writeDiskCache(Context context, String json) {

        // An empty response is skipped, so the existing cache is kept.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            OutputStream os = context.openFileOutput("abtestDiskCache", Context.MODE_PRIVATE);
            IoUtils.writeString(json, os);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the file is missing or cannot be read, which AbTestState treats as no
     * cache.
     */
    public static String readDiskCache(Context context) {
        String resp = null;
        try {
            InputStream openFileInput = context.openFileInput("abtestDiskCache");
            String temp = IoUtils.readString(openFileInput, "UTF-8");
            resp = temp;
        } catch (Exception localException) {

        }
        return resp;
    }

}
