/*
 * A text view that applies one of the Rubik typefaces held by the app's RubikTypefaces helper,
 * chosen by an XML attribute at inflation or later by setFontType. If the app has no font helper,
 * nothing changes and the view keeps its default typeface.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.minovex.App;
import com.minovex.AppStyles;

public class RubikTextView extends AppCompatTextView {

    /**
     * Has no case in setFontType, so this value, like any other unknown value, leaves the current
     * typeface in place.
     */
    public static final int FONT_NONE = 3;

    public static final int FONT_REGULAR = 0;
    public static final int FONT_MEDIUM = 1;
    public static final int FONT_LIGHT = 2;

    public RubikTextView(Context context) {
        super(context);
        init(context, null);
    }

    public RubikTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RubikTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final RubikTypefaces fontHelper = App.getInstance().getFontHelper();
        if (fontHelper == null) {
            return;
        }

        int type = FONT_REGULAR;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, AppStyles.Styleable.RubikTextView);
            // first attribute of the styleable is the font type
            type = array.getInt(0, FONT_REGULAR);
            // Recycled because TypedArray instances are pooled and must be returned after use.
            array.recycle();
        }

        setFontType(type);
    }

    public void setFontType(int type) {
        final RubikTypefaces fontHelper = App.getInstance().getFontHelper();
        if (fontHelper == null) {
            return;
        }

        Typeface typeface = null;
        switch (type) {
            case FONT_REGULAR:
                typeface = fontHelper.getRegular();
                break;
            case FONT_MEDIUM:
                typeface = fontHelper.getMedium();
                break;
            case FONT_LIGHT:
                typeface = fontHelper.getLight();
                break;
        }

        // Also covers a helper whose load has not run yet, since its getters then return null.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
