/*
 * Shows a tutorial as pages of drawables, one image per page, and tracks whether the user has seen
 * every page. setValues picks the image set for a help topic and sizes the seen markers to match,
 * so it must run before the pager asks for pages. The page-change callbacks mark pages as seen,
 * and hasSeenAllHelp reports when no page is left unmarked.
 */
package com.miviza.wofa.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviza.wofa.R;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.utils.IconPagerAdapter;

public class TutorialAdapter extends PagerAdapter implements IconPagerAdapter, ViewPager.OnPageChangeListener {

	Context mContext;

	int iconRes = R.drawable.item_dot_indicator;

	/**
	 * One slot per page; a non-null slot means that page has been shown.
	 */
	String[] Seen;

	public TutorialAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Topics not listed keep the previous CONTENT, and the seen markers are still reset to all
	 * null.
	 */
	public void setValues(GeneralEnums help) {
		switch (help) {
		case HELP_MAIN_DISPLAYED:
			CONTENT = new int[] {R.drawable.tutorial_wofa_07,
					R.drawable.tutorial_wofa_08,
					R.drawable.tutorial_wofa_09,
					R.drawable.tutorial_wofa_10,
					R.drawable.tutorial_wofa11
					};
			break;
		case HELP_BUY_PLAYERS_DISPLAYED:
			CONTENT = new int[] {R.drawable.tutorial_wofa12,
					R.drawable.tutorial_wofa13,
					R.drawable.tutorial_wofa14
					};
			break;
		case HELP_BET_DISPLAYED:
			CONTENT = new int[] {R.drawable.tutorial_wofa_bet_01,
					R.drawable.tutorial_wofa_bet_02,
					R.drawable.tutorial_wofa_bet_03
					};
			break;
		case HELP_LAST_MATCH_DISPLAYED:
			CONTENT = new int[] {R.drawable.tutorial_wofa15,
					R.drawable.tutorial_wofa16
					};
			break;
		
		default:
			break;
		}
		Seen = new String[CONTENT.length];
	}

	/**
	 * Static, so it is shared by every instance: the last setValues call decides the pages for all
	 * tutorial adapters.
	 */
	protected static int[] CONTENT;

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		ImageView ima = new ImageView(mContext);
		ima.setImageResource(CONTENT[position]);
		// CENTER shows the image at its own size without scaling.
		ima.setScaleType(ImageView.ScaleType.CENTER);
		final RelativeLayout layout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		
		layout.addView(ima);
		// Resize the pager to the width of the page once it is laid out
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// Sets the pager's width to the page's measured width once layout is done; the
				// LinearLayout parameters assume the pager's parent is a LinearLayout.
				container.setLayoutParams(new LinearLayout.LayoutParams(layout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});
		container.addView(layout);
		return layout;
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Marks the page at the left edge while scrolling, as well as the page finally selected
		// below.
		Seen[position] = "Seen";
	}

	@Override
	public void onPageSelected(int position) {
		Seen[position] = "Seen";
	}

	@Override
	public int getIconResId(int index) {
		return iconRes;
	}

	/**
	 * Example: with three pages, if only pages 0 and 1 have been marked, slot 2 is still null, so
	 * this returns false.
	 */
	public boolean hasSeenAllHelp() {
		boolean Help = true;
		for (String vista : Seen)
			if (vista == null) {
				Help = false;
				break;
			}
		return Help;
	}

}
