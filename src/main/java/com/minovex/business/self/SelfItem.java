/*
 * Pairs a work's image id with its loaded MyWorkItem. The selected flag makes the adapter open the
 * work when it is bound.
 */
package com.minovex.business.self;

import com.minovex.business.self.v2.MyWorkItem;

public class SelfItem {
    public final String imageId;
    public final MyWorkItem work;
    public boolean selected;

    SelfItem(String imageId, MyWorkItem item) {
        this.imageId = imageId;
        work = item;
    }
}
