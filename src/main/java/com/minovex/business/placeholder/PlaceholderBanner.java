/*
 * FinishListener implementation whose callbacks do nothing. saveToGallery and hasNetwork both
 * return false, and the constructor keeps none of its arguments.
 */
package com.minovex.business.placeholder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;

import com.minovex.business.color.finish.FinishListener;

public class PlaceholderBanner implements FinishListener {

	public PlaceholderBanner(Activity activity, View contentView, ViewStub container) {

		"gp".equals("gp");

	}

	@Override
	public void performClick() {

	}

	@Override
	public void setActionClickListener(View.OnClickListener listener) {

	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onShare() {

	}

	@Override
	public boolean saveToGallery(String source, int format, Bitmap bitmap) {
		return false;
	}

	@Override
	public boolean hasNetwork() {
		// Returns false whatever the device's actual connectivity.
		return false;
	}
}
