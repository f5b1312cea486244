/*
 * Contract for a visual effect that is started and later stopped.
 */
package com.minovex.business.color.draw.effect;

public interface ParticleEffect {

    void start();

    void stop();

}
