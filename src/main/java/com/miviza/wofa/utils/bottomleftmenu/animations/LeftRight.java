/*
 * Gives the menu horizontal slide animations for opening and closing, measured in the menu's own
 * width.
 */
package com.miviza.wofa.utils.bottomleftmenu.animations;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.miviza.wofa.utils.bottomleftmenu.OpenCloseMenuAnimation;

/**
 * Opening, the menu slides in from the left; closing plays it backwards.
 */
public class LeftRight extends OpenCloseMenuAnimation {

	public LeftRight(Context context) {
		super(context);
	}

	@Override
	public Animation open() {
		// X runs from -1 to 0 of the menu's width, so a 300 px menu starts 300 px to the left and
		// ends in place.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	}

	@Override
	public Animation close() {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	}
}
