/*
 * Step wrapping a FillStep with an optional start point x, y.
 */
package com.minovex.color.fill.model.step;

public class NestedStep extends StepBase {
    public FillStep fillStep;
    public Integer xStart;
    public Integer yStart;
}
