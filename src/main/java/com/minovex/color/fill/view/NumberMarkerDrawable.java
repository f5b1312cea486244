/*
 * Draws a filled circle centred on the canvas, with an optional thin light border, a centred
 * number, a circular progress ring and a partly traced path on top. A MarkerConfig fixes the
 * sizes, the colours and the source path at construction. setNumber must be called before anything
 * appears, because draw returns early while the text is null. setNumber also derives the text
 * colour and the border flag from the circle colour. The show flags and the progress values are
 * read on each draw, so callers set them and then redraw. One Paint is shared and reset by
 * preparePaint before each layer, so alpha and the colour filter apply to every layer.
 */
package com.minovex.color.fill.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class NumberMarkerDrawable extends Drawable {

    private final int textSize;
    private final int radius;
    private final int progressColor;
    private final int trackColor;
    private final int progressStrokeWidth;
    private final Path sourcePath;
    private final int pathStrokeWidth;
    /**
     * The ring is centred on the stroke, so its inner edge meets the circle. For example, radius
     * 20 and stroke 6 give 23 by integer division.
     */
    private final int progressRadius;

    private String text;
    private float textWidth;
    private float textOffset;
    private float progress;
    private int textColor;
    private boolean showProgress;
    private boolean showText;
    private boolean showBorder;
    private boolean showPath;
    private Path renderPath = new Path();
    /**
     * Built once, with forceClosed false, so the length used by draw is the path's open length.
     */
    private PathMeasure pathMeasure;
    private RectF progressRect = new RectF();
    private float pathProgress;
    private int circleColor;
    private int alpha = 0xFF;
    private ColorFilter colorFilter;
    private final Paint paint = new Paint();


    private static final int BORDER_COLOR = Color.parseColor("#e1e1e1");

    public NumberMarkerDrawable(MarkerConfig config) {
        textSize = config.textSize;
        radius = config.radius;
        progressColor = config.progressColor;
        trackColor = config.trackColor;
        progressStrokeWidth = config.progressStrokeWidth;
        sourcePath = config.path;
        pathStrokeWidth = config.pathStrokeWidth;
        progressRadius = radius + progressStrokeWidth / 2;
        pathMeasure = new PathMeasure(sourcePath, false);
    }

    /**
     * The text is measured with the same reset paint and text size that draw uses, so the stored
     * width and offset match what is drawn.
     */
    public void setNumber(int number, int color) {
        this.text = String.valueOf(number);
        this.circleColor = color;
        preparePaint();
        paint.setTextSize(textSize);
        textWidth = paint.measureText(text);
        // Ascent is negative, so this sum is roughly minus the cap height. Subtracting half of it
        // in draw moves the baseline down so the glyphs sit centred.
        textOffset = paint.descent() + paint.ascent();
        this.textColor = pickTextColor(color);
        this.showBorder = isLightColor(color);
    }

    public void setShowProgress(boolean isShow) {
        showProgress = isShow;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setShowText(boolean isShow) {
        showText = isShow;
    }

    public void setShowPath(boolean showPath) {
        this.showPath = showPath;
    }

    public void setPathProgress(float pathProgress) {
        this.pathProgress = pathProgress;
    }


    private void preparePaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(alpha);
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until setNumber has supplied text.
        if (text == null) return;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int centerW = width / 2;
        int centerH = height / 2;

        preparePaint();
        paint.setColor(circleColor);
        // After the reset the paint uses the default fill style, so this circle is solid.
        canvas.drawCircle(centerW, centerH, radius, paint);

        if (showBorder) {
            paint.setColor(BORDER_COLOR);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            // The circle is inset by 1 with a stroke width of 2, so the border stays inside the
            // filled circle's edge.
            canvas.drawCircle(centerW, centerH, radius - 1, paint);
        }

        if (showText) {
            float x = centerW - (textWidth / 2) - 1;
            float y = centerH - (textOffset / 2);
            preparePaint();
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            canvas.drawText(text, x, y, paint);
        }

        if (showProgress) {
            preparePaint();
            paint.setStrokeWidth(progressStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(trackColor);
            canvas.drawCircle(centerW, centerH, progressRadius, paint);
            // The arc starts at -91 degrees, just before the top, and sweeps clockwise by progress
            // times 360. For example, progress 0.25 sweeps 90 degrees.
            if (progress > 0) {
                progressRect.set(centerW - progressRadius, centerH - progressRadius, centerW + progressRadius, centerH + progressRadius);
                paint.setColor(progressColor);
                paint.setStrokeCap(Paint.Cap.BUTT);
                canvas.drawArc(progressRect, -91, progress * 360, false, paint);
                paint.setColor(Color.RED);
                paint.setStrokeWidth(2);
            }
        }

        if (showPath) {
            renderPath.reset();
            // renderPath is reset first so segments do not pile up across draws. With pathProgress
            // 0.5 and a length of 100, the first 50 units are copied.
            pathMeasure.getSegment(0, pathProgress * pathMeasure.getLength(), renderPath, true);
            preparePaint();
            // The path uses the same contrast colour as the number.
            paint.setColor(textColor);
            paint.setStrokeWidth(pathStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(renderPath, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha is stored and only takes effect at the next preparePaint, that is, on the next
        // draw; setColorFilter works the same way.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Brightness is 0.3R + 0.6G + 0.1B, truncated. Yellow (255,255,0) gives 229, which is above
     * 160, so the text is dark. Red (255,0,0) gives 76, so the text is white.
     */
    private static int pickTextColor(int backgroundColor) {
        int brightnessThreshold = 160;
        int red = Color.red(backgroundColor);
        int green = Color.green(backgroundColor);
        int blue = Color.blue(backgroundColor);
        int brightness = (int) ((red * 0.3) + (green * 0.6) + (blue * 0.1));
        if (brightness > brightnessThreshold) {
            return Color.parseColor("#232323");
        } else {
            return Color.WHITE;
        }
    }

    /**
     * This uses the same weighting with a stricter threshold of 210. White scores 255 and yellow
     * scores 229, so both get the border. Red at 76 does not.
     */
    private static boolean isLightColor(int color) {
        int threshold = 210;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int brightness = (int) ((red * 0.3) + (green * 0.6) + (blue * 0.1));
        return brightness > threshold;
    }

    /**
     * The constructor reads these fields once, so later edits to the int fields do not reach a
     * drawable that already exists.
     */
    public static class MarkerConfig {
        public int textSize;
        public int radius;
        public int progressColor;
        public int trackColor;
        public int progressStrokeWidth;
        public int pathStrokeWidth;
        public Path path;
    }
}
