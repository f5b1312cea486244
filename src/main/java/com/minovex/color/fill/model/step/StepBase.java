/*
 * Empty common supertype of the step classes in this package.
 */
package com.minovex.color.fill.model.step;

public abstract class StepBase {
}
