/*
 * Turns a JSON array of entries into list rows built from the item_status_player layout, taking
 * the row count and each item straight from the array. Each new row gets a ViewHolder attached as
 * its tag, and a recycled row is handed back with that holder instead of being inflated again.
 */
package com.miviza.wofa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miviza.wofa.R;
import com.miviza.wofa.fragment.WOFASupportFragment;

import org.json.JSONArray;

public class FriendsHztalFbAdapter extends BaseAdapter {
	private JSONArray facebookFriends;
	private LayoutInflater layoutInflater;
	private WOFASupportFragment parentFragment;

	private static class ViewHolder {
		ImageView imgFriend;
		ImageView imgProgress;
		int levelFriend;
	}

	public FriendsHztalFbAdapter(JSONArray arrayFriends, WOFASupportFragment fragment) {
		this.facebookFriends = arrayFriends;
		this.parentFragment = fragment;
		// The inflater is taken once, here, from the fragment's activity, so the fragment must
		// already have an activity when the adapter is built.
		this.layoutInflater = parentFragment.getActivity().getLayoutInflater();
	}

	@Override
	public int getCount() {
		return this.facebookFriends.length();
	}

	@Override
	public Object getItem(int position) {
		// opt gives null for a position outside the array instead of throwing.
		return facebookFriends.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void loadHolder(ViewHolder holder, View convertView){
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_status_player, null);
			holder = new ViewHolder();
			loadHolder(holder, convertView);
			// Storing the holder as the tag lets the else branch get it back from a recycled row
			// without searching the layout again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

}
