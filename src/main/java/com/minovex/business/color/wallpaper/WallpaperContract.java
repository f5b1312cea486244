/*
 * Wallpaper actions: start setting one from an image id, or cancel it.
 */
package com.minovex.business.color.wallpaper;

public interface WallpaperContract {
    void setWallpaper(String imgId);

    void cancel();
}
