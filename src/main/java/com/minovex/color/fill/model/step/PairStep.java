/*
 * Two ints and two optional colours; getRegion uses from, to as a tap point.
 */
package com.minovex.color.fill.model.step;

public class PairStep extends StepBase {
    public int from;
    public int to;
    public Integer startColor;
    public Integer endColor;
}
