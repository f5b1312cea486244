package com.minovex.library.base;

import com.minovex.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readBytes(File file) {
        try {
            return IoUtils.readAll(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readFile(File file) {
        return readBytes(file);
    }

    /**
     * Replaces the file with len bytes of data from off; false on failure.
     */
    public static boolean writeFile(byte[] data, int off, int len, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data, off, len);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
