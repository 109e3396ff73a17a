package com.miviza.wofa.utils.bottomleftmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.miviza.wofa.enums.GeneralEnums;

/**
 * The column of menu entries shown above the menu button. It starts closed and hidden; openMenu
 * and closeMenu play the animation of animationType and report its end through onAnimationEnded.
 * A tap on an entry closes the menu and passes the entry to the item click listener.
 */
public class BottomLeftMenu extends LinearLayout implements View.OnClickListener,
		Animation.AnimationListener {

	public interface onAnimationEnded {
		void MenuOpened();

		void MenuClosed();
	}

	public enum OPEN_CLOSE_ANIMATION {
		BOTTOM_TOP, LEFT_RIGHT, FADE_IN
	}

	private OPEN_CLOSE_ANIMATION animationType = OPEN_CLOSE_ANIMATION.BOTTOM_TOP;
	private boolean opened = false;
	private Animation currentAnimation;
	private onAnimationEnded animationEndedListener;
	private BottomLeftMenuItem.OnBottomLeftMenuItemClickListener itemClickListener;

	/**
	 * The attributes belong to the hosting BottomLeftMenuContainer and are not read.
	 */
	public BottomLeftMenu(Context context, AttributeSet attrs) {
		super(context);
		setOrientation(VERTICAL);
		setVisibility(INVISIBLE);
	}

	public void addMenuItem(int drawableRes, int textRes, GeneralEnums id) {
		BottomLeftMenuItem item = new BottomLeftMenuItem(getContext(), drawableRes, textRes, id);
		item.setOnClickListener(this);
		addView(item);
	}

	@Override
	public void onClick(View view) {
		closeMenu();
		if (itemClickListener != null)
			itemClickListener.onClick((BottomLeftMenuItem) view);
	}

	public void setOnBottomLeftMenuItemClickListener(
			BottomLeftMenuItem.OnBottomLeftMenuItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setAnimationEndedListener(onAnimationEnded listener) {
		animationEndedListener = listener;
	}

	/**
	 * True from openMenu until closeMenu, while the animations still run.
	 */
	public boolean isOpened() {
		return opened;
	}

	public void openMenu() {
		opened = true;
		setVisibility(VISIBLE);
		startMenuAnimation(OpenCloseMenuAnimationFactory.getAnimation(getContext(), animationType).open());
	}

	public void closeMenu() {
		opened = false;
		startMenuAnimation(OpenCloseMenuAnimationFactory.getAnimation(getContext(), animationType).close());
	}

	private void startMenuAnimation(Animation animation) {
		animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		animation.setAnimationListener(this);
		currentAnimation = animation;
		startAnimation(animation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// An animation replaced by a later toggle reports nothing.
		if (animation != currentAnimation)
			return;
		if (opened) {
			if (animationEndedListener != null)
				animationEndedListener.MenuOpened();
		} else {
			setVisibility(INVISIBLE);
			if (animationEndedListener != null)
				animationEndedListener.MenuClosed();
		}
	}
}
