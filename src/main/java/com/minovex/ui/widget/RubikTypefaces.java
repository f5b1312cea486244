/*
 * Holds the light, medium and regular Rubik typefaces read from the app's assets. load must run
 * before the getters return anything but null, and each call to load creates new typeface objects.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class RubikTypefaces {

    private Typeface medium;
    private Typeface regular;
    private Typeface light;

    public void load(Context context) {
        final AssetManager am = context.getAssets();

        light = Typeface.createFromAsset(am, "Rubik-Light.ttf");
        medium = Typeface.createFromAsset(am, "Rubik-Medium.ttf");
        regular = Typeface.createFromAsset(am, "Rubik-Regular.ttf");
    }

    public Typeface getLight() {
        return light;
    }

    public Typeface getMedium() {
        return medium;
    }

    public Typeface getRegular() {
        return regular;
    }

}
