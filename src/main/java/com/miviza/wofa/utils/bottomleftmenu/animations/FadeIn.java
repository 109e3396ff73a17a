/*
 * Gives the menu alpha fades for opening and closing.
 */
package com.miviza.wofa.utils.bottomleftmenu.animations;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.miviza.wofa.utils.bottomleftmenu.OpenCloseMenuAnimation;

/**
 * Opening, the menu fades in; closing plays it backwards.
 */
public class FadeIn extends OpenCloseMenuAnimation {

	public FadeIn(Context context) {
		super(context);
	}

	@Override
	public Animation open() {
		// Alpha 0 is fully transparent and 1 fully opaque; close runs from 1 to 0.
		return new AlphaAnimation(0, 1);
	}

	@Override
	public Animation close() {
		return new AlphaAnimation(1, 0);
	}
}
