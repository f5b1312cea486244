/*
 * File-system helpers: deleteRecursively removes a file or a directory tree depth-first, and
 * copyFile copies one file's bytes to another path. Both print I/O failures instead of throwing,
 * so callers learn of a failed copy only by checking the destination.
 */
package com.minovex.util.file;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * Returns only whether the final delete of file itself succeeded; child results are ignored,
     * but a directory that still holds anything cannot be deleted, so the result is then false.
     * For a plain file, listFiles returns null and the file is deleted directly.
     */
    public static boolean deleteRecursively(File file) {

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }

        return file.delete();
    }


    public static void copyFile(File sourceFile, File destFile) {
        // Files.copy needs API 26 (O); REPLACE_EXISTING overwrites an existing destination, as
        // truncation by FileOutputStream does in the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.copy(sourceFile.toPath(), destFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                e.printStackTrace();

            }
        } else {

            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(sourceFile);
                outputStream = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at the end of the stream; each pass writes only the count bytes
                // just read into the 1 KB buffer.
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
