/*
 * Step holding a set of region ids and nothing else.
 */
package com.minovex.color.fill.model.step;

import java.util.Set;

public class SetStep extends StepBase {
    public Set<Integer> regions;

}
