/*
 * Reads and writes a whole text file as one string, using the platform default charset both ways
 * and printing I/O errors rather than throwing them.
 */
package com.minovex.util.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileTextUtils {

    public static String readText(File file) {
        if (file == null || !file.exists()) {
            // A null or missing file gives an empty string; a read error returns whatever was read
            // before it.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (FileReader fileReader = new FileReader(file);
             BufferedReader reader = new BufferedReader(fileReader)) {
            String temp;
            while ((temp = reader.readLine()) != null) {
                // readLine strips line endings and none are added back, so a file holding "a\nb"
                // reads as "ab".
                sb.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static void writeText(File file, String content) {
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
