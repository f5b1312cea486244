/*
 * Maps animation progress x to 1 - e^(-x/damping)·cos(frequency·x), an oscillation around 1 whose
 * swings shrink as x grows.
 */
package com.minovex.business.daily;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {


    private double damping = 1;
    private double frequency = 10;

    public DampedCosineInterpolator(double dampingRatio, double speed) {
        damping = dampingRatio;
        frequency = speed;
    }


    @Override
    public float getInterpolation(float x) {
        // Example: x = 0 gives -1·1·1 + 1 = 0, so the animation starts from its initial value.
        return (float) (-1f * Math.pow( Math.E , -x / damping) *  Math.cos( frequency * x) + 1f);
    }



}
