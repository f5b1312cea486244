/*
 * Scroller whose scrolls all take the same duration, whatever the caller asks for. Both
 * startScroll overloads pass the fixed 250 ms to the superclass. MainActivity installs it into its
 * ViewPager through reflection, so page changes started by setCurrentItem use this duration.
 */
package com.minovex.business.main;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    private int duration = 250;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
