/*
 * Gathers the styleable attribute arrays of five custom views under one nested class.
 */
package com.minovex;

import com.coloringgame.artdesgin.R;

/**
 * The custom views' attribute arrays (res/values/attrs.xml).
 */
public class AppStyles {

    /**
     * Each field points at the matching array in the app's generated R class, so view code can
     * read its custom attributes through AppStyles.Styleable.
     */
    public static class Styleable {
        public static final int[] RubikTextView = R.styleable.RubikTextView;
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        public static final int[] RatioFrameLayout = R.styleable.RatioFrameLayout;
        public static final int[] SquareCardView = R.styleable.SquareCardView;
        public static final int[] ShineStarLayout = R.styleable.ShineStarLayout;
    }
}
