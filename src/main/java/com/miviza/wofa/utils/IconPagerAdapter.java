package com.miviza.wofa.utils;

/**
 * Adapter that supplies an icon for each page
 * 
 */
public interface IconPagerAdapter{
	/**
	 * Get icon representing the page at <code>index</code> in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * Get the number of pages in the adapter.
	 * 
	 * @return the number of pages in the adapter.
	 */
	int getCount();
}
