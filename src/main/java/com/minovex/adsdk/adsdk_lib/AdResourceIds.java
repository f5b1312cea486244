/*
 * Re-exports view IDs from the host app's generated R class under fixed names. The rest of the ad
 * library finds its banner, native and splash ad views through this one class.
 */
package com.minovex.adsdk.adsdk_lib;

import com.coloringgame.artdesgin.R;

public final class AdResourceIds {
    public final static class Id {
        public final static int adBanner = R.id.adBanner;
        public final static int adBtn = R.id.adBtn;
        public final static int adChoices = R.id.adChoices;
        public final static int adChoicesTv = R.id.adChoicesTv;
        public final static int adDescTv = R.id.adDescTv;
        public final static int adIconImg = R.id.adIconImg;
        public final static int adMediaView = R.id.adMediaView;
        public final static int adParent = R.id.adParent;
        public final static int adSplash = R.id.adSplash;
        public final static int adTitleTv = R.id.adTitleTv;
    }
}
