/*
 * Shows a two-page pager with a share page and a terms page, and handles the Facebook account
 * merge started from this screen. Facebook data always opens the merge dialog. The register reply,
 * whether it succeeded or failed, is checked for a user object, and a missing one opens the
 * conflict dialog. A chosen merge saves the profile, id and token as a non-guest account and then
 * publishes the story, while a failed merge is only logged.
 */
package com.miviza.wofa.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworksFragment extends WOFASupportFragment implements
		View.OnClickListener {

	View view;
	SharedPreferences prefs;

	/**
	 * The number of pages (share and terms) shown in the pager.
	 */
	private static final int NUM_PAGES = 2;

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * between the pages.
	 */
	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter mPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_social_networks, container,
				false);

		// Keeps this instance across configuration changes, so the pager fields survive with it.
		setRetainInstance(true);

		prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);

		mPager = (ViewPager) view.findViewById(R.id.view_pager_social);
		// The pages are managed by the activity's fragment manager, not by a child manager of this
		// fragment.
		mPagerAdapter = new ScreenSlidePagerAdapter(getActivity()
				.getSupportFragmentManager());

		mPager.setAdapter(mPagerAdapter);

		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity()
				.getApplication()).getCustomTypeface(), (ViewGroup) view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Does nothing without a user object. Otherwise it saves the Facebook profile, id and token
	 * as a non-guest account, then publishes the story.
	 */
	private void sucessMergeAccounts(JSONObject response) {

		JSONObject user = response.optJSONObject(HTTPValues.VAR_IN_JSON_USER
				.getString());
		if (user != null) {

			((ApplicationWOFA) getActivity().getApplication())
					.setUserObject(user);

			((ApplicationWOFA) getActivity().getApplication())
					.setUserObject(user);

			// Relies on the prefs field that onCreateView set.
			putFacebookProfile(prefs.edit())
					.putString(
							GeneralEnums.USER_ID.toString(),
							user.optString(HTTPValues.VAR_IN_JSON_USER_ID
									.getString()))
					.putString(
							GeneralEnums.USER_TOKEN.toString(),
							user.optString(HTTPValues.VAR_IN_JSON_USER_TOKEN
									.getString()))
					.putBoolean(GeneralEnums.USER_GUEST.toString(), false)
					.commit();

			publishStory();

		}

	}

	private void unsucessMergeAccounts() {
		System.out
				.println("The accounts was not merged, cancelled process");
	}

	private void checkMergeConficltsAccounts(JSONObject response) {
		try {
			// Presence check: a missing user object throws a JSONException, and only that
			// exception leads to the conflict dialog with the whole reply.
			response.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());

			sucessMergeAccounts(response);
		} catch (JSONException jsonEx) {

			System.out
					.println("user not received, possible account conflicts...showing popup for resolve");
			((WOFAActivity) getActivity())
					.startDialogConflictMerge(response);
		}

	}

	/**
	 * Always opens the merge dialog after the inherited handling in super, whatever mode the
	 * activity is in.
	 */
	@Override
	public void manageDataFromFacebook(GraphUser user) {
		super.manageDataFromFacebook(user);

		((WOFAActivity) getActivity()).startDialogMerge();

	}

	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {

		switch (serviceURL) {

		case SERVICE_FACEBOOK_REGISTER:
			checkMergeConficltsAccounts(((JSONObject) response));
			break;

		case SERVICE_FACEBOOK_MERGE_SELECT:
			sucessMergeAccounts((JSONObject) response);
			break;

		case SERVICE_GUEST_MERGE_SELECT:

			sucessMergeAccounts((JSONObject) response);

			break;

		default:
			break;
		}

	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception ex, int jsonErrorCode) {

		switch (serviceURL) {

		case SERVICE_FACEBOOK_REGISTER:
			// A failed register reply goes through the same check, so a failed reply that still
			// contains a user object is merged.
			checkMergeConficltsAccounts(((JSONObject) response));
			break;

		case SERVICE_FACEBOOK_MERGE_SELECT:
			unsucessMergeAccounts();
			break;

		case SERVICE_GUEST_MERGE_SELECT:

			unsucessMergeAccounts();

			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * A pager adapter that shows the share page and the terms page, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The share page is created with the adapter and returned for position 0 every time.
		 */
		SocialSlideFragment social = new SocialSlideFragment();
		TermsSlideFragment terms = null;
		/**
		 * The titles are read when the adapter is built, so the fragment must be attached by then.
		 * Index 0 is share and 1 is terms, and getPageTitle throws for any other position.
		 */
		String[] titles = new String[]{getString(R.string.text_title_share),getString(R.string.text_title_terms)};

		@Override
		public CharSequence getPageTitle(int position) {

			return titles[position];

		}

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {

			WOFASupportFragment fragment = null;
			switch (position) {
			case 0:
				fragment = social;
				break;
			case 1:

				// The terms page is created on its first request and reused afterwards.
				if (terms == null) {
					terms = new TermsSlideFragment();
				}
				fragment = terms;
				break;

			// Positions beyond the two pages return null; getCount keeps the pager to positions 0
			// and 1.
			default:
				fragment = null;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

	}
}
