/*
 * Builds the row in code, with no layout file: an ImageView with the icon, then a white TextView
 * with the text, centred vertically. One padding of 8 dp, converted to pixels with the screen
 * density, surrounds the row and separates the text from the icon; at density 2 that is 16 px.
 */
package com.miviza.wofa.utils.bottomleftmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviza.wofa.enums.GeneralEnums;

/**
 * One entry of the BottomLeftMenu: its icon followed by its text. The identifier tells the
 * listener which entry was tapped.
 */
public class BottomLeftMenuItem extends LinearLayout {

	public interface OnBottomLeftMenuItemClickListener {
		void onClick(BottomLeftMenuItem item);
	}

	/**
	 * Set once in the constructor; the menu's listener reads it through getIdentifier to tell the
	 * entries apart.
	 */
	private GeneralEnums identifier;

	public BottomLeftMenuItem(Context context, int drawableRes, int textRes, GeneralEnums identifier) {
		super(context);
		this.identifier = identifier;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = Math.round(8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(context);
		icon.setImageResource(drawableRes);
		addView(icon);

		TextView text = new TextView(context);
		text.setText(textRes);
		text.setTextColor(Color.WHITE);
		text.setPadding(padding, 0, 0, 0);
		addView(text);
	}

	public GeneralEnums getIdentifier() {
		return identifier;
	}
}
