/*
 * Maps an OPEN_CLOSE_ANIMATION value to a new instance of its matching concrete animation class,
 * built from the given context.
 */
package com.miviza.wofa.utils.bottomleftmenu;

import android.content.Context;

import com.miviza.wofa.utils.bottomleftmenu.animations.BottomUp;
import com.miviza.wofa.utils.bottomleftmenu.animations.FadeIn;
import com.miviza.wofa.utils.bottomleftmenu.animations.LeftRight;

public class OpenCloseMenuAnimationFactory {
	public static OpenCloseMenuAnimation getAnimation(Context context, BottomLeftMenu.OPEN_CLOSE_ANIMATION animType){
		OpenCloseMenuAnimation animation = null;
		if(animType == BottomLeftMenu.OPEN_CLOSE_ANIMATION.BOTTOM_TOP)
		    animation = new BottomUp(context);
		else if(animType == BottomLeftMenu.OPEN_CLOSE_ANIMATION.LEFT_RIGHT)
			animation = new LeftRight(context);
		else if(animType == BottomLeftMenu.OPEN_CLOSE_ANIMATION.FADE_IN)
			animation = new FadeIn(context);
		// Stays null when animType is null or matches none of the three values checked, so callers
		// must handle a null result.
		return animation;
	}
}
