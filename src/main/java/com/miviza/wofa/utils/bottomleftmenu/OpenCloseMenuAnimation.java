/*
 * Base for a menu's paired open and close animations; each subclass builds both Animation objects
 * from mContext.
 */
package com.miviza.wofa.utils.bottomleftmenu;

import android.content.Context;
import android.view.animation.Animation;

public abstract class OpenCloseMenuAnimation{
	protected Context mContext;

	public OpenCloseMenuAnimation(Context context){
		mContext = context;
	}

	public abstract Animation open();

	public abstract Animation close();
}
