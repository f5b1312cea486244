/*
 * Runs a repeating confetti burst inside a FrameLayout. start drives a ValueAnimator that repeats
 * forever on a 2500 ms cycle. It fires one emission at once and one more on each repeat. Each
 * emission picks a random point in the band above a square canvas and builds a fresh
 * ConfettiManager there, configured by createEmitter with its tiles, motion and a shared fade-out
 * interpolator. stop cancels the animator and terminates the manager from the latest emission;
 * both are held in fields.
 */
package com.minovex.business.color.draw.effect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.coloringgame.artdesgin.R;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.minovex.business.color.draw.effect.palette.PatternTiles;

import java.util.Random;

public class ParticleEffectController implements ParticleEffect {

    private Context context;
    private FrameLayout container;
    private ConfettiManager emitter;
    private ValueAnimator animator;
    private Interpolator interpolator;

    public ParticleEffectController(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    @Override
    public void start() {
        // ofInt(0) animates no useful value; the animator only serves as a 2500 ms clock whose
        // repeat events trigger emissions.
        animator = ValueAnimator.ofInt(0).setDuration(2500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                emitParticle();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        // The first repeat arrives only after 2500 ms, so this call gives the first burst
        // immediately.
        emitParticle();
    }

    private void emitParticle() {
        // With no container there is nothing to measure, so the burst is skipped while the
        // animator keeps running.
        if (container == null) {
            return;
        }
        int w = container.getWidth();
        int h = container.getHeight();
        // Emit somewhere in the band above the square canvas.
        int bannerHeight = (h - w) / 2;
        // Example: a 1080 x 1920 container gives a band of (1920 - 1080) / 2 = 420, so x falls in
        // [0, 1080) and y in [0, 420).
        int[] location = new int[]{w, bannerHeight};


        Random random = new Random();
        float x = random.nextFloat() * location[0];
        float y = random.nextFloat() * location[1];
        // The confetti library takes the source only in the constructor, so each emission builds
        // its own manager; the previous one's confetti live out their TTL.
        ConfettiSource iNewtonianParticle = new ConfettiSource((int) x, (int) y);
        // The field is overwritten on every burst, so stop can terminate only the most recent
        // manager.
        emitter = createEmitter(iNewtonianParticle);
        int size = 300;
        float amount = 50f;
        emitter.setNumInitialCount(size).setEmissionRate(amount).animate();
    }

    private ConfettiManager createEmitter(ConfettiSource newtonianParticle) {
        float startSize = context.getResources().getDimensionPixelSize(R.dimen.s250);
        float endSize = context.getResources().getDimensionPixelSize(R.dimen.s250);
        float maxSize = context.getResources().getDimensionPixelSize(R.dimen.s300);
        int startAngle = 360;
        int endAngle = 360;
        PatternTiles patternTiles = new PatternTiles(
                new int[]{0xff9013fe, 0xff54ea9e, 0xffffec00, 0xff6bb0ff, 0xffff259a});

        // The TTL of 2000 ms stays below the 2500 ms interval between bursts.
        return new ConfettiManager(context, patternTiles, newtonianParticle, container)
                .setTTL(2000L)
                .setVelocityX(0f, startSize)
                .setVelocityY(0f, endSize)
                .enableFadeOut(createInterpolator())
                .setInitialRotation(startAngle, endAngle)
                .setTargetVelocityY(maxSize, 0f)
                .setRotationalAcceleration(360f, 360f)
                .setTargetRotationalVelocity((float) 360);
    }

    @Override
    public void stop() {
        // Each handle is nulled after use, so a second stop, or a stop before start, does nothing.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (emitter != null) {
            emitter.terminate();
            emitter = null;
        }
    }

    private Interpolator createInterpolator() {
        // Built once and reused by every manager this controller creates.
        if (interpolator == null) {
            interpolator = input -> easeOut(input);
        }
        return interpolator;
    }

    // Holds 0.8 until 60% of the run, then falls linearly to 0.
    private static float easeOut(float input) {
        return input >= 0.6f ? 0.8f - (input - 0.6f) * 2f : 0.8f;
    }

}
