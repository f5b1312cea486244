/*
 * Builds the asset-relative paths of one local picture from its directory; for example, dir
 * "locald/abc" gives "locald/abc/plan", "locald/abc/region" and so on.
 */
package com.minovex.data.local;

public class LocalPaths {
    private final String dir;

    public LocalPaths(String dir) {
        this.dir = dir;
    }

    public String centerPath() {
        return dir + "/center";
    }

    public String pdfPath() {
        return dir + "/pdf";
    }

    public String planPath() {
        return dir + "/plan";
    }

    public String pngPath() {
        return dir + "/png";
    }

    public String regionPath() {
        return dir + "/region";
    }

    public String infoPath() {
        return dir + "/info";
    }
}
