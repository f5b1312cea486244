// Stand-in for the youth banner library (the holder-based fork the app uses): views of one slide.
package com.youth.banner.loader;

import android.view.View;

public abstract class ViewHolder {
    public abstract View getView();
}
