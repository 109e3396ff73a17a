/*
 * Wraps a BottomLeftMenu in a relative layout, pinned to the bottom edge, and passes its open and
 * close events on to an optional listener. The container hides itself when the menu reports it has
 * closed, and shows itself again when toggleMenu opens the menu. A click on the container while
 * the menu is open closes the menu.
 */
package com.miviza.wofa.utils.bottomleftmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class BottomLeftMenuContainer extends RelativeLayout implements BottomLeftMenu.onAnimationEnded {
	BottomLeftMenu.onAnimationEnded listener;

	public void setAnimationEndedListener(BottomLeftMenu.onAnimationEnded listener) {
		this.listener = listener;
	}

	BottomLeftMenu bottomLeftMenu;

	public BottomLeftMenuContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		bottomLeftMenu = new BottomLeftMenu(getContext(), attrs);
		init();
	}

	public BottomLeftMenuContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		bottomLeftMenu = new BottomLeftMenu(getContext(), attrs);
		init();
	}

	private void init() {
		setSaveEnabled(false);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The container registers itself so that MenuClosed below can hide it before passing the
		// event on.
		bottomLeftMenu.setAnimationEndedListener(this);
		addView(bottomLeftMenu, layoutParams);
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (bottomLeftMenu.isOpened()) {
					bottomLeftMenu.closeMenu();
				}
			}
		});
	}

	public BottomLeftMenu getBottomLeftMenu() {
		return bottomLeftMenu;
	}

	public void toggleMenu() {
		if (bottomLeftMenu.isOpened()) {
			bottomLeftMenu.closeMenu();
		} else {
			bottomLeftMenu.openMenu();
			// MenuClosed sets the container to GONE, so it must be made visible again on every
			// open.
			setVisibility(VISIBLE);
		}
	}

	@Override
	public void MenuClosed() {
		// The container hides itself before the outside listener is told, so that listener sees it
		// already gone.
		setVisibility(GONE);
		if (listener != null)
			listener.MenuClosed();
	}

	@Override
	public void MenuOpened() {
		if (listener != null)
			listener.MenuOpened();
	}
}
