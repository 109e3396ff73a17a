package com.miviza.wofa.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows one icon per page of the bound ViewPager, from its IconPagerAdapter, with the current
 * page's icon selected (so a state_selected selector marks it). A tap on an icon shows its page.
 * Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator, View.OnClickListener {

	private LinearLayout iconsLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fewer icons than fit are centred; more can be scrolled.
		setFillViewport(true);
		iconsLayout = new LinearLayout(context);
		iconsLayout.setGravity(Gravity.CENTER);
		addView(iconsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The pager must already have its adapter, an IconPagerAdapter.
	 */
	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != null)
			mViewPager.removeOnPageChangeListener(this);
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		selectIcon(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		iconsLayout.removeAllViews();
		IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
		int padding = Math.round(3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			icon.setPadding(padding, 0, padding, 0);
			icon.setTag(i);
			icon.setOnClickListener(this);
			iconsLayout.addView(icon);
		}
		selectIcon(mViewPager.getCurrentItem());
	}

	@Override
	public void onClick(View icon) {
		mViewPager.setCurrentItem((Integer) icon.getTag());
	}

	private void selectIcon(int item) {
		for (int i = 0; i < iconsLayout.getChildCount(); i++) {
			View icon = iconsLayout.getChildAt(i);
			icon.setSelected(i == item);
			if (i == item)
				smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectIcon(position);
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
