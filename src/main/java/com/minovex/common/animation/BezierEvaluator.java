/*
 * An animator evaluator that moves a PointF along a quadratic Bezier curve from the start value to
 * the end value, bent toward a fixed control point. Both values must be PointF, or the cast fails.
 */
package com.minovex.common.animation;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private final PointF controlPoint;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF controlPoint) {
        this.controlPoint = controlPoint;
    }

    public PointF interpolate(float t, PointF p0,PointF p2) {
        float a = 1 - t;

        // B(t) = (1-t)²·P0 + 2t(1-t)·C + t²·P2, with the result truncated to whole numbers. At t =
        // 0.5, with P0.x = 0, C.x = 100 and P2.x = 0, x is 50.
        float tempX = a * a * p0.x + 2 * t * a * controlPoint.x + t * t * p2.x;
        int x = (int) (tempX);
        float tempY = a * a * p0.y + 2 * t * a * controlPoint.y + t * t * p2.y;
        int y = (int) (tempY);
        return new PointF(x, y);
    }
}
