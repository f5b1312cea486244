/*
 * Abstract pass-through that only forwards the context to BaseAdController.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

import android.content.Context;

public abstract class AdControllerAdapter extends BaseAdController {
    public AdControllerAdapter(Context context) {
        super(context);
    }
}
