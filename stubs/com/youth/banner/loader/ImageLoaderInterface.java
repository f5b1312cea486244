// Stand-in for the youth banner library (holder-based fork): makes and binds the slides.
package com.youth.banner.loader;

import android.content.Context;
import android.view.ViewGroup;

public interface ImageLoaderInterface<T extends ViewHolder> {
    void displayImage(int position, Context context, Object path, T holder);

    T onCreateViewHolder(ViewGroup parent, Context context);
}
