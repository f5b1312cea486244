/*
 * Popup of fixed size with the unlock hint, an optional preview bitmap and an enter icon. It is
 * shown near the bottom of the screen above the anchor's window. Tapping the root runs the
 * caller's callback, and touches also go to a listener built with the enter icon.
 */
package com.minovex.business.packs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.ui.widget.ImageTintTouchListener;

/**
 * 作品解锁提示弹窗。
 */
public class UnlockPopup extends PopupWindow {

    private final int itemWidth;
    private final int itemHeight;
    private LinearLayout root;
    private ImageView image;
    private TextView message;
    private ImageView enterIcon;

    public UnlockPopup(Context context) {
        super(context);

        Resources res = context.getResources();
        itemWidth = res.getDimensionPixelSize(R.dimen.jigsaw_unlock_pop_width);
        itemHeight = res.getDimensionPixelSize(R.dimen.jigsaw_unlock_pop_height);

        View view = LayoutInflater.from(context).inflate(R.layout.pop_jigsaw_unlock, null);
        setContentView(view);
        setWidth(itemWidth);
        setHeight(itemHeight);
        // A zero color is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));

        root = view.findViewById(R.id.l_root);
        image = view.findViewById(R.id.iv_image);
        message = view.findViewById(R.id.tv_msg);
        enterIcon = view.findViewById(R.id.iv_enter);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show(Activity activity, View anchor, Bitmap bitmap, int index, Runnable callback) {
        // 略微偏上的高度来显示弹窗
        WindowManager wm = activity.getWindowManager();
        final Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int h1 = outSize.y;

        // getRealSize includes system bars and getSize does not, so d is the height of the bars
        // that are left out.
        display.getRealSize(outSize);
        int h2 = outSize.y;
        int d = h2 - h1;


        // outSize.y now holds the real height. For example, heights 1920 and 2040 give d = 120;
        // with a popup height of 200 and a margin of 300, y is 120 + 2040 - 200 - 300 = 1660.
        showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                d + outSize.y - itemHeight - activity.getResources().getDimensionPixelSize(R.dimen.s126));

        // If the bitmap is null, the image view keeps whatever it showed before.
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
            image.setBackgroundColor(Color.WHITE);
        }
        message.setText(activity.getString(R.string.pbn_jigsaw_unlock_hint));

        root.setOnTouchListener(new ImageTintTouchListener(enterIcon));
        // The popup does not dismiss itself on click; the callback runs with the popup still
        // shown.
        root.setOnClickListener(v -> invokeAction(callback, v));
    }

    private static void invokeAction(Runnable action, View view) {
        action.run();
    }
}
