/*
 * Loads a whole file once and serves its lines by row index. A missing file, an empty file or an
 * out-of-range row gives the caller's default, and integer rows go through parseIntOrDefault.
 */
package com.minovex.data.userachieve.progress;

import java.io.File;

public class LineTable {

    /**
     * Stays null until load reads a non-empty file.
     */
    String[] lines;


    public void load(File f) {
        String file = AchieveFileUtil.readLineAt(f, -1);
        if (file != null && file.length() > 0) {
            lines = file.split("\n");
        }
    }

    public int getInt(int i, int dftV) {
        return AchieveFileUtil.parseIntOrDefault(getLine(i), dftV);
    }

    public String getString(int row, String dftV) {
        String v = getLine(row);
        if (v == null) v = dftV;
        return v;
    }

    private String getLine(int row) {
        if (lines == null) return null;
        if (row < 0 || row >= lines.length) return null;
        return lines[row];
    }
}
