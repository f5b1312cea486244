/*
 * Pair of boxed Integers; the filler reads second as an area id.
 */
package com.minovex.color.fill.model.step;

public class ColorPair extends StepBase {
    public Integer first;
    public Integer second;
}
