/*
 * Tab strip for the library pager. Each default tab uses the app typeface, or the default bold
 * face when the app has none, and gets top and bottom margins from the s15 dimension. In RTL mode,
 * the first layout that has tabs scrolls the strip once toward its far end.
 */
package com.minovex.business.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class LibraryTabLayout extends SmartTabLayout {
	private boolean scrollPending = false;
	private Context mContext;
	public LibraryTabLayout(Context context) {
		super(context);
		readSettings();
		mContext = context;
	}

	public LibraryTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readSettings();
		mContext = context;
	}

	public LibraryTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readSettings();
		mContext = context;
	}


	private void readSettings() {
		// Decided once per instance from the app-wide RTL setting at construction.
		scrollPending = App.getInstance().isRtl();
	}

	@Override
	protected TextView createDefaultTabView(CharSequence title) {
		TextView txt = super.createDefaultTabView(title);
		Typeface typeface = App.getInstance().getTypeface();
		if (typeface != null) {
			txt.setTypeface(typeface);
		} else {
			// A null typeface with BOLD selects the platform default bold face.
			txt.setTypeface(typeface, Typeface.BOLD);
		}
		// This cast requires the parent tab to lay out its children with LinearLayout params.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txt.getLayoutParams();

		params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.s15);
		params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.s15);
		return txt;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollPending) {
			if (tabStrip != null && ((ViewGroup) tabStrip).getChildCount() > 0) {
				try {
					// The flag is cleared before the width is computed, so a failure inside the
					// try is not retried on later layouts.
					scrollPending = false;
					// The offset assumes all tabs are as wide as the first. Example: 5 tabs of 200
					// px give scrollTo(1000, 0).
					int right = ((ViewGroup) tabStrip).getChildCount() * ((ViewGroup) tabStrip).getChildAt(0).getWidth();
					scrollTo(right, 0);
					Logger.info("LibraryTabLayout", "l:" + l + " t:" + t
							+ " r:" + r + " b:" + b
							+ " width:" + right);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
