/*
 * Plain data holder for one image request: source, target size, decode flag and cache file.
 */
package com.minovex.glide;

import java.io.File;

public class ImageModel {
    public String url;
    public int[] size;
    public boolean needsFillDecode = false;
    public File cacheFile;
}
