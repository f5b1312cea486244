/*
 * Describes an image by its file and a scale, and opens a PdfRegionClient for them when first
 * asked.
 */
package com.minovex.color.fill.model.source;

import com.minovex.color.fill.pdf.PdfRegionClient;

import java.io.File;

public class FileSource extends ImageSource {
    private final File file;
    private final float scale;

    private FileSource(File file, float scale) {
        this.file = file;
        this.scale = scale;
    }

    public File getFile() {
        return file;
    }

    public float getScale() {
        return scale;
    }

    public static ImageSource of(File file, float scale){
        return new FileSource(file, scale);
    }

    PdfRegionClient decoder;

    /**
     * Built on the first call and cached in decoder, so later calls return the same client.
     */
    public PdfRegionClient getDecoder() {
        if(decoder == null){
            decoder = new PdfRegionClient(file, scale);
        }
        return decoder;
    }
}
