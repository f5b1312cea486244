/*
 * A bottom-bar tab that stacks an icon, a title, a dot badge and a checked-state background, and
 * animates between checked and unchecked. Clicks skip the normal View click path.
 * setOnClickListener only stores the listener, and a GestureDetector fed from onTouchEvent calls
 * it on a single tap up. setChecked ignores calls that repeat the current state, so the animations
 * play only on a real change.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;

public class BottomBarItemView extends LinearLayout {

    private ImageView checkedBg;
    private ImageView icon;
    private ImageView dotView;
    private TextView titleView;
    /**
     * Starts false to match the background that initView hides; setChecked compares against it.
     */
    private boolean isChecked = false;

    private View.OnClickListener l;

    public BottomBarItemView(Context context) {
        super(context);
        initView();
    }

    public BottomBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private GestureDetector gestureDetector;

    private void initView() {
        // Being clickable makes super.onTouchEvent return true for ACTION_DOWN, so the view keeps
        // receiving the rest of the gesture and the detector sees the up event.
        setClickable(true);
        gestureDetector = new GestureDetector(getContext(), new TapListener());
        this.setOrientation(VERTICAL);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_bar_item, this);
        titleView = rootView.findViewById(R.id.tv_title);
        checkedBg = rootView.findViewById(R.id.image_checked_bg);
        icon = rootView.findViewById(R.id.real_icon);
        dotView = rootView.findViewById(R.id.icon_dot);

        // Hides the checked background almost at once (10 ms), so each tab starts with the
        // unchecked look.
        checkedBg.animate().scaleX(0).scaleY(0).alpha(0f).setDuration(10).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    public void setContent(int selectedBgRes, int iconRes, int titleRes) {
        titleView.setText(titleRes);
        checkedBg.setImageResource(selectedBgRes);
        icon.setImageResource(iconRes);
    }

    public void setChecked(boolean checked) {
        if (checked == isChecked) {
            return;
        }
        this.isChecked = checked;
        // Checking fades the icon out over 100 ms, grows the background from scale 0 to 1 over 200
        // ms and turns the title pink; unchecking reverses this over 200 ms and turns the title
        // black.
        if (checked) {
            icon.animate().alpha(0).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator());

            checkedBg.animate().scaleX(1).scaleY(1).alpha(1f).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            titleView.setTextColor(getResources().getColor(R.color.colorPink));
        } else {
            icon.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
            checkedBg.animate().scaleX(0).scaleY(0).alpha(0f).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            titleView.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }

    public void setDotVisible(boolean visible) {
        dotView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes; the event still goes to super, so pressed state and
        // clickability work as usual.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Not passed to super, so performClick and accessibility clicks do not reach it; only
        // TapListener calls it.
        this.l = l;
    }

    class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (l != null) {
                l.onClick(BottomBarItemView.this);
            }
            // onTouchEvent does not use the detector's result, so returning false here changes
            // nothing in event handling.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }
}
