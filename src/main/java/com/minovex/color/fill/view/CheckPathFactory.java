/*
 * Builds an open two-segment path through three points, each offset by width plus height; only the
 * first point's y is 1.1 times that sum.
 */
package com.minovex.color.fill.view;

import android.graphics.Path;

public class CheckPathFactory {

    public static Path createCheckPath(int width, int height) {
        Path path = new Path();

        path.moveTo((float) (height + width - width * 0.35), (float) ((height + width) * 1.1));
        path.lineTo((float) (height + width - width * 0.05), (float) (width * 0.4 + (height + width)));
        path.lineTo((float) (width * 0.5 + (height + width)), (float) (height + width - width * 0.25));

        return path;
    }
}
