/*
 * Vertical layout built in code, with a square icon above a fixed-size, centered number label on a
 * background drawable; setNumber and setImageResId update those two children. Both constructors
 * run the same init, so the children exist before either setter can be called.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.ui.widget.RubikTextView;

/**
 * 显示 tips 数量的自定义 ui 控件，
 * 排版为 {@link ImageView} 和 {@link RubikTextView} 上下组合，
 * {@link RubikTextView} 上有背景
 */
public class TipsImageView2 extends LinearLayout {
    private ImageView icon;
    private TextView numberView;

    public TipsImageView2(Context context) {
        super(context);
        init(context);
    }

    public TipsImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setNumber(String number) {
        numberView.setText(number);
    }

    public void setImageResId(int res) {
        icon.setImageResource(res);
    }

    private void init(Context context) {
        // Vertical orientation stacks children in the order they are added, so the icon sits above
        // the label.
        setOrientation(VERTICAL);
        final Resources resources = getResources();
        // Sizes come from dimension resources, so the icon is imageW square and the label textW by
        // textH whatever its content.
        final int imageW = resources.getDimensionPixelSize(R.dimen.s100);
        final int textW = resources.getDimensionPixelSize(R.dimen.s60);
        final int textH = resources.getDimensionPixelSize(R.dimen.s28);
        icon = new ImageView(context);
        LayoutParams imageLp = new LayoutParams(
            imageW, imageW
        );
        addView(icon, imageLp);

        RubikTextView text = new RubikTextView(context);
        text.setFontType(Typeface.BOLD);
        text.setTextColor(0xffffffff);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(R.drawable.bg_tips_anim_text);
        LayoutParams textLp = new LayoutParams(textW, textH);
        textLp.gravity = Gravity.CENTER_HORIZONTAL;
        // A small top margin separates the label from the icon, and the label is centered
        // horizontally beneath it.
        textLp.topMargin = resources.getDimensionPixelSize(R.dimen.s5);
        addView(text, textLp);

        numberView = text;
    }
}
