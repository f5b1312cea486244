package com.minovex.shadows;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * Stand-in for the device's wallpaper service: Robolectric's own WallpaperManager shadow needs
 * android.app.wallpaper.WallpaperDescription, which the SDK 35 jar lacks. Only the members the
 * app calls: the crop-and-set screen is taken as accepted at once (the picture behind the Uri
 * becomes the wallpaper), setStream sets the stream's picture; the last one set is kept.
 * Test-only (needs Robolectric): registered in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    private static Bitmap wallpaper;

    @Implementation
    protected Intent getCropAndSetWallpaperIntent(Uri imageUri) {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(imageUri)) {
            setStream(in);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot use passed URI to set wallpaper", e);
        }
        return new Intent(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, imageUri);
    }

    @Implementation
    protected void setStream(InputStream bitmapData) {
        wallpaper = BitmapFactory.decodeStream(bitmapData);
    }

    /** The wallpaper last set, or null. */
    public static Bitmap getWallpaper() {
        return wallpaper;
    }
}
