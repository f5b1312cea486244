package com.minovex.color.fill;

/**
 * Sizes per picture type. colorType: 1 normal, 2 colored; sizeType: 1 square, 2 wallpaper (9:16).
 * The canvas (line art) is FillConfig's canvas size wide; the region map is a quarter of it.
 */
public class FillTypeUtil {

    public static int[] getCanvasSize(int colorType, int sizeType) {
        int w = FillConfig.getCanvasSize();
        return sizeType == 2 ? new int[]{w * 135 / 128, w * 15 / 8} : new int[]{w, w};
    }

    public static int[] getResolution(int colorType, int regionMode) {
        int[] size = getCanvasSize(colorType, regionMode);
        return new int[]{size[0] / 4, size[1] / 4};
    }

    public static int parseColorType(String type) {
        return type == null || type.equals("normal") ? 1 : type.equals("colored") ? 2 : -1;
    }

    public static int parseSizeType(String size) {
        return size == null || size.equals("normal") ? 1 : size.equals("wallpaper") ? 2 : -1;
    }
}
