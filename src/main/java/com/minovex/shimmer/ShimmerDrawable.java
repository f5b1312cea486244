package com.minovex.shimmer;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that draws a shimmering gradient described by {@link ShimmerConfig} and moves it
 * across its bounds with a {@link ValueAnimator}.
 */
public final class ShimmerDrawable extends Drawable {
    /**
     * Each animation frame only invalidates; draw() then reads the animator's current value, so
     * the gradient position is computed at draw time.
     */
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            invalidateSelf();
        }
    };
    private final Paint paint;
    private final Rect clipRect;
    private final Matrix shaderMatrix;
    private ShimmerConfig config;
    private ValueAnimator animator;

    public ShimmerDrawable() {
        paint = new Paint();
        clipRect = new Rect();
        shaderMatrix = new Matrix();
        paint.setAntiAlias(true);
    }

    /**
     * A null config leaves the previous shader and animator in place, but draw() returns early, so
     * nothing is drawn. Alpha shimmer uses DST_IN so the gradient masks what is already on the
     * canvas; otherwise SRC_IN paints the gradient colors.
     */
    public void setConfig(ShimmerConfig config) {
        this.config = config;
        if (this.config != null) {
            paint.setXfermode(new PorterDuffXfermode(this.config.alphaShimmer ? PorterDuff.Mode.DST_IN : PorterDuff.Mode.SRC_IN));
        }
        updateShader();
        resetAnimator();
    }

    /**
     * Starts the animation.
     */
    public void start() {
        // Without a callback, invalidateSelf() reaches no view, so running the animator would
        // redraw nothing.
        if (animator != null && !isStarted() && getCallback() != null) {
            animator.start();
        }
    }

    /**
     * Ends the animation.
     */
    public void stop() {
        if (animator != null && isStarted()) {
            animator.cancel();
        }
    }

    /**
     * Returns whether the animation has started running.
     */
    public boolean isStarted() {
        return animator != null && animator.isStarted();
    }

    @Override
    public void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.width();
        int height = bounds.height();
        // The clip rect sits at the origin with the bounds' size. The shader is rebuilt because
        // the gradient size depends on the bounds.
        clipRect.set(0, 0, width, height);
        updateShader();

        startAutoStart();
    }

    void startAutoStart() {
        // Starts the animation when auto start is enabled and the drawable has a callback.
        if (animator != null && !animator.isStarted() && config != null && config.autoStart && getCallback() != null) {
            animator.start();
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        if (config == null || paint.getShader() == null) {
            return;
        }

        // Travel distance includes the tilt so the tilted band fully enters and leaves. For
        // example, 200x100 with tilt 20: tan is about 0.364, translateWidth is about 236, and the
        // band moves from -236 to +236.
        final float tiltTan = (float) Math.tan(Math.toRadians(config.tilt));
        final float translateHeight = clipRect.height() + tiltTan * clipRect.width();
        final float translateWidth = clipRect.width() + tiltTan * clipRect.height();
        final float dx;
        final float dy;

        // Value runs 0..(delay / duration + 1) over duration plus delay, so values past 1 hold the
        // band outside the bounds; with no animator the gradient stays at its start position.
        final float animatedValue = animator != null ? (Float) animator.getAnimatedValue() : 0f;
        // Directions 1 and 3 move vertically, all others horizontally.
        switch (config.direction) {
            case 1:
                dx = 0f;
                dy = lerp(-translateHeight, translateHeight, animatedValue);
                break;
            case 2:
                dx = lerp(translateWidth, -translateWidth, animatedValue);
                dy = 0f;
                break;
            case 3:
                dx = 0f;
                dy = lerp(translateHeight, -translateHeight, animatedValue);
                break;
            default:
                dx = lerp(-translateWidth, translateWidth, animatedValue);
                dy = 0f;
                break;
        }

        shaderMatrix.reset();
        // Rotation is about the center, and postTranslate applies afterwards, so dx and dy move
        // along screen axes, not the tilted ones.
        shaderMatrix.setRotate(config.tilt, clipRect.width() / 2f, clipRect.height() / 2f);
        shaderMatrix.postTranslate(dx, dy);
        paint.getShader().setLocalMatrix(shaderMatrix);
        canvas.drawRect(clipRect, paint);
    }

    /**
     * Returns {@link PixelFormat#TRANSLUCENT} if the config is translucent or uses an alpha shimmer,
     * {@link PixelFormat#OPAQUE} if not.
     */
    @Override
    public int getOpacity() {
        return config != null && (config.translucent || config.alphaShimmer) ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    /**
     * Binds the animator with the drawable.
     */
    private void resetAnimator() {
        if (config == null) {
            return;
        }
        // Keeps the running state across a config change; the old animator loses its listener so
        // it can no longer invalidate.
        boolean started = false;
        if (animator != null) {
            started = animator.isStarted();
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        animator = ValueAnimator.ofFloat(0, config.repeatDelay / config.animationDuration + 1f);
        animator.setRepeatMode(config.repeatMode);
        animator.setRepeatCount(config.repeatCount);
        // Delay is folded into each cycle. Duration 1000 and delay 500 give a 1500 ms cycle.
        animator.setDuration(config.animationDuration + config.repeatDelay);
        animator.addUpdateListener(updateListener);
        if (started) {
            animator.start();
        }
    }

    /**
     * Updates the shader for the paint.
     */
    private void updateShader() {
        final Rect bounds = getBounds();
        final int boundsWidth = bounds.width();
        final int boundsHeight = bounds.height();
        // Zero-size bounds or no config leave the shader unchanged. If none was ever set, draw()
        // skips.
        if (boundsWidth == 0 || boundsHeight == 0 || config == null) {
            return;
        }

        final int width = config.width(boundsWidth);
        final int height = config.height(boundsHeight);
        final Shader shader;

        if (config.shape == 1) {
            // Radius reaches the corners of a square. Width 100 and height 60 give r = 100 /
            // 1.414, about 70.7.
            final double r = Math.max(width, height) / Math.sqrt(2);
            shader = new RadialGradient(width / 2f, height / 2f, (float) r, config.colors, config.positions, Shader.TileMode.CLAMP);
        } else {
            // The linear gradient runs along the axis the shimmer moves on.
            final boolean vertical = config.direction == 1 || config.direction == 3;
            final int endX = vertical ? 0 : width;
            final int endY = vertical ? height : 0;
            shader = new LinearGradient(0, 0, endX, endY, config.colors, config.positions, Shader.TileMode.CLAMP);
        }
        paint.setShader(shader);
    }

    /**
     * Linearly interpolates between a and b with parameter t.
     */
    private float lerp(final float a, final float b, final float t) {
        // t = 0 gives a and t = 1 gives b.
        return a + t * (b - a);
    }

    // Alpha and color filters are not supported.

    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
    }
}
