/*
 * Step holding a Runnable action and no other state.
 */
package com.minovex.color.fill.model.step;

public class CallbackStep extends StepBase {
    public Runnable action;
}
