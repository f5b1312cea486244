/*
 * Receives a stepped fill's report; the filler passes left, right, top, bottom.
 */
package com.minovex.color.fill.filler;

public interface FillColorStepCallback {
    void callback(int level, int levelSize, int colorId, int area);
}
