// Stand-in for the HListView library's HListView: all the adapter's views side by side in a
// horizontally scrolling row, reporting item clicks and scrolls.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

	/**
	 * Scroll states as AbsListView numbers them.
	 */
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_SCROLLING = 1;
	/**
	 * How long the row must stay still before the scroll counts as ended, in milliseconds.
	 */
	private static final int IDLE_DELAY = 100;

	private final HorizontalScrollView scroller;
	private final LinearLayout row;
	private ListAdapter adapter;
	private boolean scrolling;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	private final Runnable scrollEnded = new Runnable() {
		@Override
		public void run() {
			scrolling = false;
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(HListView.this, SCROLL_STATE_IDLE);
			}
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new HorizontalScrollView(context);
		scroller.setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scroller.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
					int oldScrollY) {
				reportScroll(scrollX);
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	/**
	 * Rebuilds the row from the adapter; a click on an item view reports its position.
	 */
	private void fill() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(position, null, row);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(HListView.this, view, position,
								adapter.getItemId(position));
					}
				}
			});
			row.addView(item);
		}
	}

	/**
	 * Reports the scroll as started on its first step, each step with the items in view, and as
	 * ended once the row has been still for IDLE_DELAY.
	 */
	private void reportScroll(int scrollX) {
		if (onScrollListener == null) {
			return;
		}
		if (!scrolling) {
			scrolling = true;
			onScrollListener.onScrollStateChanged(this, SCROLL_STATE_SCROLLING);
		}
		int first = -1;
		int visible = 0;
		for (int i = 0; i < row.getChildCount(); i++) {
			View item = row.getChildAt(i);
			if (item.getRight() > scrollX && item.getLeft() < scrollX + scroller.getWidth()) {
				if (first < 0) {
					first = i;
				}
				visible++;
			}
		}
		onScrollListener.onScroll(this, Math.max(first, 0), visible, row.getChildCount());
		removeCallbacks(scrollEnded);
		postDelayed(scrollEnded, IDLE_DELAY);
	}
}
