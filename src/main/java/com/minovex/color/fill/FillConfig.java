package com.minovex.color.fill;

/**
 * Process-wide line-art settings. When overridden, the line art is the PDF rendered at the given
 * scale onto a canvas of the given size; otherwise it is the PNG.
 */
public class FillConfig {
    private static boolean overridden;
    private static int scale = 1;
    private static int canvasSize = 1024;

    public static void setOverride(int scale, int size) {
        FillConfig.scale = scale;
        FillConfig.canvasSize = size;
        overridden = true;
    }

    public static void setScale(int scale) {
        FillConfig.scale = scale;
    }

    public static boolean isOverridden() {
        return overridden;
    }

    public static float getEffectiveScale() {
        return scale;
    }

    static int getCanvasSize() {
        return canvasSize;
    }
}
