// Stand-in for Google Mobile Ads' AdView: a plain grey banner-sized box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	/**
	 * A banner's height in dp.
	 */
	private static final int BANNER_HEIGHT = 50;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setMinimumHeight((int) (BANNER_HEIGHT * getResources().getDisplayMetrics().density));
	}

	/**
	 * The banner is always the same grey box, so there is nothing to load.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
