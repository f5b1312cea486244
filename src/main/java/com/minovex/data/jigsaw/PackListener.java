/*
 * Callback for current-pack changes, always called on the main thread.
 */
package com.minovex.data.jigsaw;

import com.minovex.restful.bean.pack.PackInfo;

public interface PackListener {
    /**
     * A null pack means there is no current pack.
     */
    void onPackChanged(PackInfo pack);
}
