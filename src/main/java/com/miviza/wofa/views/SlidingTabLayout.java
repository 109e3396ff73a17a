package com.miviza.wofa.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one TextView per page titled with the adapter's page title.
 * Under the tabs it draws a bottom line, a divider between tabs and an indicator under the selected
 * tab that follows the pager as it scrolls. A tap on a tab shows its page. Heights are in dp.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final TabStrip tabStrip;
	private ViewPager mViewPager;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fewer tabs than fit share the whole width.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		tabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = dp(12);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextColor(Color.WHITE);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mViewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		tabStrip.selectedPosition = viewPager.getCurrentItem();
	}

	/**
	 * The tab at position n uses colors[n % colors.length].
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.indicatorColors = colors;
		tabStrip.invalidate();
	}

	/**
	 * The divider after the tab at position n uses colors[n % colors.length].
	 */
	public void setDividerColors(int... colors) {
		tabStrip.dividerColors = colors;
		tabStrip.invalidate();
	}

	public void setSelectedIndicatorHeight(int height) {
		tabStrip.indicatorHeight = dp(height);
		tabStrip.invalidate();
	}

	public void setBottomLineColor(int color) {
		tabStrip.bottomLineColor = color;
		tabStrip.invalidate();
	}

	public void setBottomLineHeight(int height) {
		tabStrip.bottomLineHeight = dp(height);
		tabStrip.invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		tabStrip.selectedPosition = position;
		tabStrip.selectionOffset = positionOffset;
		tabStrip.invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		tabStrip.selectedPosition = position;
		tabStrip.selectionOffset = 0;
		tabStrip.invalidate();
		smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Holds the tabs and draws the lines under them.
	 */
	private static class TabStrip extends LinearLayout {
		int[] indicatorColors = { Color.WHITE };
		int[] dividerColors = { Color.TRANSPARENT };
		int indicatorHeight;
		int bottomLineColor = Color.TRANSPARENT;
		int bottomLineHeight;
		int selectedPosition;
		float selectionOffset;
		private final Paint paint = new Paint();

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			int count = getChildCount();

			paint.setColor(bottomLineColor);
			canvas.drawRect(0, height - bottomLineHeight, getWidth(), height, paint);

			for (int i = 0; i < count - 1; i++) {
				View tab = getChildAt(i);
				paint.setColor(dividerColors[i % dividerColors.length]);
				canvas.drawRect(tab.getRight() - 1, height / 4, tab.getRight(), height * 3 / 4, paint);
			}

			if (selectedPosition < count) {
				View tab = getChildAt(selectedPosition);
				float left = tab.getLeft();
				float right = tab.getRight();
				if (selectionOffset > 0 && selectedPosition < count - 1) {
					View next = getChildAt(selectedPosition + 1);
					left += selectionOffset * (next.getLeft() - left);
					right += selectionOffset * (next.getRight() - right);
				}
				paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
				canvas.drawRect(left, height - indicatorHeight, right, height, paint);
			}
		}
	}
}
