// Stand-in for the youth banner library (holder-based fork): slide click listener.
package com.youth.banner.listener;

import com.youth.banner.loader.ViewHolder;

public interface OnBannerListener {
    void OnBannerClick(ViewHolder holder, int position);
}
