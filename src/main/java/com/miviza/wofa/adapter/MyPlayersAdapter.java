/*
 * Builds the pages of a ViewPager from a JSON array of players, plus one final page that opens the
 * transfer screen. instantiateItem inflates each page and fills it from the player's JSON: name,
 * scores, scheduled time, game status, category shield, skills, age and remote images sized by the
 * dimension arrays. It then ends on the match tab. The adapter is also the page-change listener
 * and the click listener. onPageSelected stores currentIndex, and getCurrentObject, the countdown
 * and every click read it, so a click acts on the player of the selected page. Clicks either
 * switch tabs, open the transfer screen or start GetGameStatusTask with the stored user id and
 * token.
 */
package com.miviza.wofa.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.asynctask.GetGameStatusTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.IconPagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlayersAdapter extends PagerAdapter implements IconPagerAdapter,
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * getIconResId returns this for every index, so every page gets the same indicator drawable.
	 */
	int iconRes = R.drawable.item_dot_indicator;

	/**
	 * Set once in the constructor from the array length after the trailing entry is added, and
	 * returned by getCount.
	 */
	int mCount = 0;

	/**
	 * Target sizes passed to searchForImageUI. A null matches array hides the player photo and all
	 * four team shields. A null club or country array hides only that one image.
	 */
	int[] dimImagePlayer = null;
	int[] dimImageMatches = null;
	int[] dimImageClub = null;
	int[] dimImageCountry = null;

	/**
	 * Its activity supplies the inflater, typeface, preferences and, in addNewPlayer, HomeActivity
	 * navigation, so the fragment must be attached while pages are built or clicked.
	 */
	WOFASupportFragment fragmentParent;
	/**
	 * Player JSONObjects followed by one Boolean false; instantiateItem picks the kind of page by
	 * the entry's type.
	 */
	JSONArray arrayData;
	Typeface typeface;

	SharedPreferences prefs;
	/**
	 * Read once in the constructor and passed as the first two arguments to GetGameStatusTask, so
	 * later changes to the stored preferences are not seen here.
	 */
	private String userToken;
	private String userId;

	/**
	 * Raw offset of the device zone in milliseconds, without daylight saving; the constructor logs
	 * it in whole hours.
	 */
	int mGMTOffset;

	/**
	 * The trailing entry must be appended before mCount is read: with 3 players the count becomes
	 * 4, and index 3 is the add-player page.
	 */
	public MyPlayersAdapter(WOFASupportFragment fragment, JSONArray array,
			int[] dimensionImagePlayer, int[] dimensionImageMatches,
			int[] dimensionImageClub, int[] dimensionImageCountry) {
		fragmentParent = fragment;
		// put appends to the same JSONArray object the caller passed, so the caller's array also
		// ends with false, and a second adapter built on it would add another entry.
		arrayData = array;
		// extra trailing entry for the "add new player" page
		arrayData.put(false);

		typeface = ((ApplicationWOFA) fragmentParent.getActivity()
				.getApplication()).getCustomTypeface();

		mCount = arrayData.length();

		dimImagePlayer = dimensionImagePlayer;
		dimImageMatches = dimensionImageMatches;
		dimImageCountry = dimensionImageCountry;
		dimImageClub = dimensionImageClub;

		prefs = fragmentParent.getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(),
				fragmentParent.getActivity().MODE_PRIVATE);

		userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
		userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");

		mGMTOffset = TimeZone.getDefault().getRawOffset();
		// TimeUnit.convert truncates: an offset of 19800000 ms logs 5 hours, and -18000000 logs
		// -5.
		System.out.printf("GMT offset is %s hours\n",
				TimeUnit.HOURS.convert(mGMTOffset, TimeUnit.MILLISECONDS));

		// Parses the scheduled times sent by the server, read in the zone named by
		// TIME_ZONE_FROM_SERVER.
		sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		sourceFormat.setTimeZone(TimeZone
				.getTimeZone(GeneralValues.TIME_ZONE_FROM_SERVER.getString()));

		// Same pattern but in the device zone, so convertTimeZone only shifts the clock. With the
		// device two hours ahead of the server zone, 12:00:00 is shown as 14:00:00.
		destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		destFormat.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * Replaces the backing array only. getCount keeps the value set in the constructor, and no
	 * trailing false entry is appended here.
	 */
	public void setArrayData(JSONArray array) {
		arrayData = array;
	}

	/**
	 * Removing the view detaches it, which ends the bet-light loop, because its end listener
	 * restarts only while the view is attached.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself as the page key, so identity is enough.
		return view == object;
	}

	private void loadSkills(View layoutView, int position)
			throws JSONException {
		// optJSONArray yields null when the key is absent, which the length check below treats as
		// zero skills.
		JSONArray arraySkill = arrayData.getJSONObject(position).optJSONArray(
				HTTPValues.VAR_IN_JSON_PLAYER_SKILL.getString());
		// A player sent without the skill array has no skills.
		int length = arraySkill == null ? 0 : arraySkill.length();

		// All three skill images start hidden so that only ids found in the array are shown.
		layoutView.findViewById(R.id.img_my_player_skill_1).setVisibility(
				View.GONE);
		layoutView.findViewById(R.id.img_my_player_skill_2).setVisibility(
				View.GONE);
		layoutView.findViewById(R.id.img_my_player_skill_3).setVisibility(
				View.GONE);

		// The dash appears only for a missing or empty array. A non-empty array holding only
		// unknown ids hides both the dash and every image.
		if (length == 0) {
			layoutView.findViewById(R.id.text_dash_empty).setVisibility(
					View.VISIBLE);
		} else {
			layoutView.findViewById(R.id.text_dash_empty).setVisibility(
					View.GONE);
			for (int i = 0; i < length; i++) {
				// optInt gives 0 for a missing id, which matches no case below.
				int skill = arraySkill.getJSONObject(i).optInt(
						HTTPValues.VAR_IN_JSON_PLAYER_SKILL_ID.getString());

				// Ids map crosswise to the slots: 1 shows slot 2, 11 shows slot 3, 21 shows slot
				// 1. Other ids are ignored, and a repeated id just sets the same view visible
				// again.
				switch (skill) {
				case 1:
					layoutView.findViewById(R.id.img_my_player_skill_2)
							.setVisibility(View.VISIBLE);
					break;
				case 11:
					layoutView.findViewById(R.id.img_my_player_skill_3)
							.setVisibility(View.VISIBLE);
					break;
				case 21:
					layoutView.findViewById(R.id.img_my_player_skill_1)
							.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * Categories 1 to 3 pick a shield drawable; any other value leaves whatever image the layout
	 * gave the view.
	 */
	private void loadShieldCateg(View layoutView, int position, int categ)
			throws JSONException {
		switch (categ) {
		case 1:
			((ImageView) layoutView.findViewById(R.id.img_categ_my_player))
					.setImageResource(R.drawable.inicio_wofa_13);
			break;
		case 2:
			((ImageView) layoutView.findViewById(R.id.img_categ_my_player))
					.setImageResource(R.drawable.inicio_wofa_14);
			break;
		case 3:
			((ImageView) layoutView.findViewById(R.id.img_categ_my_player))
					.setImageResource(R.drawable.inicio_wofa_15);
			break;

		}
	}

	private void loadImagesForTeamMatches(JSONObject dataObject, View layoutView)
			throws JSONException {

		// The photo object and its big URL are required. If either is missing, getJSONObject
		// throws, and instantiateItem's catch skips every later step of the page, including
		// loadImagesForPlayerInfo and the tab setup.
		String urlMyPlayer = dataObject.getJSONObject(
				HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString()).getString(
				HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_BIG.getString());

		// Empty strings stand for an absent game and make the loads below skip those views.
		String urlLastGameTeam1 = "";
		String urlLastGameTeam2 = "";

		// A present game must carry home and away team objects, each with a shield URL, or a
		// JSONException is thrown.
		if (dataObject.optJSONObject(HTTPValues.VAR_IN_JSON_LAST_GAME
				.getString()) != null) {
			urlLastGameTeam1 = dataObject
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_LAST_GAME.getString())
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO.getString())
					.getString(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());
			urlLastGameTeam2 = dataObject
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_LAST_GAME.getString())
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO.getString())
					.getString(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());

			// Each image view gets its URL as a tag, the same value passed to searchForImageUI
			// below.
			layoutView.findViewById(R.id.img_last_game_team_1).setTag(
					urlLastGameTeam1);
			layoutView.findViewById(R.id.img_last_game_team_2).setTag(
					urlLastGameTeam2);
		}

		String urlNextGameTeam1 = "";
		String urlNextGameTeam2 = "";

		if (dataObject
				.optJSONObject(HTTPValues.VAR_IN_JSON_NEXT_GAME.getString()) != null) {
			urlNextGameTeam1 = dataObject
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_NEXT_GAME.getString())
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO.getString())
					.getString(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());
			urlNextGameTeam2 = dataObject
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_NEXT_GAME.getString())
					.getJSONObject(
							HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO.getString())
					.getString(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());

			layoutView.findViewById(R.id.img_next_game_team_1).setTag(
					urlNextGameTeam1);
			layoutView.findViewById(R.id.img_next_game_team_2).setTag(
					urlNextGameTeam2);
		}

		layoutView.findViewById(R.id.img_my_player).setTag(urlMyPlayer);

		// The player photo is hidden together with the shields by this single check; when the
		// check passes, the photo loads with dimImagePlayer.
		if (dimImageMatches == null) {
			layoutView.findViewById(R.id.img_my_player).setVisibility(View.INVISIBLE);
			layoutView.findViewById(R.id.img_last_game_team_1).setVisibility(
					View.INVISIBLE);
			layoutView.findViewById(R.id.img_last_game_team_2).setVisibility(
					View.INVISIBLE);
			layoutView.findViewById(R.id.img_next_game_team_1).setVisibility(
					View.INVISIBLE);
			layoutView.findViewById(R.id.img_next_game_team_2).setVisibility(
					View.INVISIBLE);

		} else {
			GeneralUtilitiesWOFA.searchForImageUI(urlMyPlayer,
					(ImageView) layoutView.findViewById(R.id.img_my_player),
					urlMyPlayer, GeneralEnums.FIT, dimImagePlayer);

			// A game absent from the JSON leaves its two URLs empty, so its shield views are never
			// loaded.
			if (!urlLastGameTeam1.isEmpty()) {
				GeneralUtilitiesWOFA.searchForImageUI(urlLastGameTeam1,
						(ImageView) layoutView
								.findViewById(R.id.img_last_game_team_1),
						urlLastGameTeam1, GeneralEnums.FIT, dimImageMatches);
			}

			if (!urlLastGameTeam2.isEmpty()) {
				GeneralUtilitiesWOFA.searchForImageUI(urlLastGameTeam2,
						(ImageView) layoutView
								.findViewById(R.id.img_last_game_team_2),
						urlLastGameTeam2, GeneralEnums.FIT, dimImageMatches);
			}

			if (!urlNextGameTeam1.isEmpty()) {
				GeneralUtilitiesWOFA.searchForImageUI(urlNextGameTeam1,
						(ImageView) layoutView
								.findViewById(R.id.img_next_game_team_1),
						urlNextGameTeam1, GeneralEnums.FIT, dimImageMatches);
			}

			if (!urlNextGameTeam2.isEmpty()) {
				GeneralUtilitiesWOFA.searchForImageUI(urlNextGameTeam2,
						(ImageView) layoutView
								.findViewById(R.id.img_next_game_team_2),
						urlNextGameTeam2, GeneralEnums.FIT, dimImageMatches);
			}
		}
	}

	private void loadImagesForPlayerInfo(JSONObject dataObject, View layoutView)
			throws JSONException {
		// The club object and its shield URL are required; a missing one throws before any country
		// handling.
		String urlCLubTeam = dataObject.getJSONObject(
				HTTPValues.VAR_IN_JSON_CLUB.getString()).getString(
				HTTPValues.VAR_IN_JSON_CLUB_SHIELD.getString());
		layoutView.findViewById(R.id.img_team_my_player).setTag(urlCLubTeam);

		// A null club array hides the club shield but still lets the country block below run.
		if (dimImageClub == null) {
			layoutView.findViewById(R.id.img_team_my_player).setVisibility(
					View.INVISIBLE);
		} else {
			GeneralUtilitiesWOFA.searchForImageUI(urlCLubTeam,
					(ImageView) layoutView.findViewById(R.id.img_team_my_player),
					urlCLubTeam, GeneralEnums.FIT, dimImageClub);
		}

		// Country is optional. Without it the dash is shown in place of the flag.
		if (dataObject.optJSONObject(HTTPValues.VAR_IN_JSON_COUNTRY.getString()) != null) {
			layoutView.findViewById(R.id.text_dash_empty_country).setVisibility(
					View.INVISIBLE);
			layoutView.findViewById(R.id.img_my_player_country).setVisibility(
					View.VISIBLE);
			String urlCountry = dataObject.getJSONObject(
					HTTPValues.VAR_IN_JSON_COUNTRY.getString()).getString(
					HTTPValues.VAR_IN_JSON_COUNTRY_SHIELD.getString());
			layoutView.findViewById(R.id.img_my_player_country).setTag(
					urlCountry);
			// The country image was just made visible, so a null country array has to hide it
			// again here.
			if (dimImageCountry == null) {
				layoutView.findViewById(R.id.img_my_player_country)
						.setVisibility(View.INVISIBLE);
			} else {
				layoutView.findViewById(R.id.img_my_player_country)
						.setVisibility(View.VISIBLE);
				GeneralUtilitiesWOFA.searchForImageUI(urlCountry,
						(ImageView) layoutView
								.findViewById(R.id.img_my_player_country),
						urlCountry, GeneralEnums.FIT, dimImageCountry);
			}
		} else {
			layoutView.findViewById(R.id.text_dash_empty_country).setVisibility(
					View.VISIBLE);
			layoutView.findViewById(R.id.img_my_player_country).setVisibility(
					View.INVISIBLE);
		}

	}

	/**
	 * Counts down from timeLeft milliseconds, rewriting textCount once per second while its page
	 * is the selected one.
	 */
	private void startCountDownInUI(int timeLeft, TextView textCount,
			int itemTimer) {

		System.out.println("start countdown for item: " + itemTimer
				+ " starting in:" + timeLeft);
		// The interval is 1000 ms, so onTick runs about once per second until timeLeft runs out.
		final CountDownTimer timer = new CountDownTimer(timeLeft, 1000) {

			int timerPostion = itemTimer;

			public void onTick(long millisUntilFinished) {

				// Timers for pages that are not selected keep running but write nothing. The text
				// catches up on the first tick after the page is selected again.
				if (timerPostion == currentIndex) {
					// For 125000 ms left, seconds = 125 % 60 = 5 and minutes = 2, shown as 2:05.
					// Minutes wrap at 60, so 3725000 ms also shows 2:05.
					int seconds = (int) (millisUntilFinished / 1000) % 60;
					int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
					if (seconds < 10) {
						textCount.setText(textCount.getResources().getText(
								R.string.text_bet_count)
								+ String.valueOf(minutes + ":0" + seconds));
					} else {
						textCount.setText(textCount.getResources().getText(
								R.string.text_bet_count)
								+ String.valueOf(minutes + ":" + seconds));
					}

				}
			}

			// Runs even when the page is not selected, leaving the bare label and clearing the
			// timer tag.
			public void onFinish() {
				textCount.setText(textCount.getResources().getText(
						R.string.text_bet_count));
				textCount.setTag(null);
			}

		}.start();

		// The running timer is kept as the view's tag until onFinish clears it.
		textCount.setTag(timer);
	}

	/**
	 * Sets the bet and next-match title texts from the next game's status and its betting time
	 * left.
	 */
	private void loadDataForNextGameStatusInUI(JSONObject dataObject,
			View layoutView) throws JSONException {
		// The result is discarded, but the call throws when the next game is missing, so callers
		// must first check that it exists.
		dataObject.getJSONObject(HTTPValues.VAR_IN_JSON_NEXT_GAME.getString());

		String gameStatus = dataObject.getJSONObject(
				HTTPValues.VAR_IN_JSON_NEXT_GAME.getString()).getString(
				HTTPValues.VAR_IN_JSON_GAME_STATUS.getString());
		// The betting time left is a required int and is read even when the status is finished, so
		// a missing value throws for every status.
		int timeLeft = dataObject.getJSONObject(
				HTTPValues.VAR_IN_JSON_NEXT_GAME.getString()).getInt(
				HTTPValues.VAR_IN_JSON_TIME_LEFT_BET.getString());

		// compareTo returns 0 only for equal strings. A status matching none of the three branches
		// leaves both texts as inflated.
		if (gameStatus
				.compareTo(HTTPValues.VAL_IN_JSON_GAME_STATUS_FINISHED
						.getString()) == 0) {
			((TextView) layoutView.findViewById(R.id.text_bet))
					.setText(layoutView.getResources().getText(
							R.string.text_bet_game_finished));
		} else if (gameStatus
				.compareTo(HTTPValues.VAL_IN_JSON_GAME_STATUS_IN_COURSE
						.getString()) == 0) {
			((TextView) layoutView.findViewById(R.id.text_bet))
					.setText(layoutView.getResources().getText(
							R.string.text_bet_game_running));
			((TextView) layoutView.findViewById(R.id.text_title_next_match))
					.setText(layoutView.getResources().getText(
							R.string.text_match_running));
		} else if (gameStatus
				.compareTo(HTTPValues.VAL_IN_JSON_GAME_STATUS_NOT_STARTED
						.getString()) == 0) {

			// Zero time left shows the waiting text; any other value shows the count label without
			// a number.
			if (timeLeft == 0) {
				((TextView) layoutView.findViewById(R.id.text_bet))
						.setText(layoutView.getResources().getText(
								R.string.text_bet_wait));
				((TextView) layoutView.findViewById(R.id.text_title_next_match))
						.setText(layoutView.getResources().getText(
								R.string.text_next_match));
			} else {
				((TextView) layoutView.findViewById(R.id.text_bet))
						.setText(layoutView.getResources().getText(
								R.string.text_bet_count));
				((TextView) layoutView.findViewById(R.id.text_title_next_match))
						.setText(layoutView.getResources().getText(
								R.string.text_next_match));
			}

		}

	}

	/**
	 * Reassigned on every inflation, so they hold views of the most recently built page, which
	 * need not be the selected one.
	 */
	ImageView tab1;
	ImageView tab2;
	TextView title_basic_info;
	TextView title_match;

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		// Inflated without a parent; it joins the pager only through addView after filling and the
		// typeface.
		View layoutView = fragmentParent.getActivity().getLayoutInflater()
				.inflate(R.layout.item_my_player_slide, null);

		try {
			tab1 = (ImageView) layoutView.findViewById(R.id.img_tab_1);
			tab2 = (ImageView) layoutView.findViewById(R.id.img_tab_2);

			title_basic_info = (TextView) layoutView
					.findViewById(R.id.text_title_basic_info);
			title_match = (TextView) layoutView
					.findViewById(R.id.text_title_matches);

			// The trailing false entry fails this check and takes the add-player branch.
			if (arrayData.get(position) instanceof JSONObject) {

				// The match layouts are shown first; switchTab at the end repeats the same
				// visibility.
				layoutView.findViewById(R.id.layout_info_1_about).setVisibility(
						View.INVISIBLE);
				layoutView.findViewById(R.id.layout_info_2_about).setVisibility(
						View.INVISIBLE);

				layoutView.findViewById(R.id.layout_info_1_match).setVisibility(
						View.VISIBLE);
				layoutView.findViewById(R.id.layout_info_2_match).setVisibility(
						View.VISIBLE);

				JSONObject dataObject = arrayData.getJSONObject(position);

				((TextView) layoutView
						.findViewById(R.id.text_title_my_player_item))
						.setText(dataObject
								.getString(HTTPValues.VAR_IN_JSON_PLAYER_NAME
										.getString()));

				// Scores are shown only when a last game object exists; otherwise the no-match
				// text replaces the button and info.
				if (dataObject
						.optJSONObject(HTTPValues.VAR_IN_JSON_LAST_GAME
								.getString()) != null) {

					layoutView.findViewById(R.id.img_button_last_game)
							.setVisibility(View.VISIBLE);
					layoutView.findViewById(R.id.layout_button_last_game)
							.setVisibility(View.VISIBLE);
					layoutView.findViewById(R.id.layout_last_game_info)
							.setVisibility(View.VISIBLE);
					layoutView.findViewById(R.id.text_no_last_match)
							.setVisibility(View.INVISIBLE);


					((TextView) layoutView
							.findViewById(R.id.text_result_last_game_team_1))
							.setText(dataObject
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_LAST_GAME
													.getString())
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO
													.getString())
									.getString(
											HTTPValues.VAR_IN_JSON_SCORE
													.getString()));

					((TextView) layoutView
							.findViewById(R.id.text_result_last_game_team_2))
							.setText(dataObject
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_LAST_GAME
													.getString())
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO
													.getString())
									.getString(
											HTTPValues.VAR_IN_JSON_SCORE
													.getString()));


				} else {
					layoutView.findViewById(R.id.img_button_last_game)
							.setVisibility(View.INVISIBLE);
					layoutView.findViewById(R.id.layout_button_last_game)
							.setVisibility(View.INVISIBLE);
					layoutView.findViewById(R.id.layout_last_game_info)
							.setVisibility(View.INVISIBLE);
					layoutView.findViewById(R.id.text_no_last_match)
							.setVisibility(View.VISIBLE);
				}

				// The bet button, next-game layouts, scheduled time and status text all depend on
				// a next game object.
				if (dataObject.optJSONObject(HTTPValues.VAR_IN_JSON_NEXT_GAME
						.getString()) != null) {

					// Logs the whole player JSON each time a page with a next game is built.
					Log.i("jso",dataObject.toString());
					layoutView.findViewById(R.id.img_button_bet).setVisibility(
							View.VISIBLE);

					// pulse the bet light while the next game starts within a day
					if (dataObject.getJSONObject(HTTPValues.VAR_IN_JSON_NEXT_GAME.getString())
							.optLong(HTTPValues.VAR_IN_JSON_TIME_LEFT_START.getString()) < 86400 &&
							dataObject.getJSONObject(HTTPValues.VAR_IN_JSON_NEXT_GAME.getString())
									.optLong(HTTPValues.VAR_IN_JSON_TIME_LEFT_START.getString()) > 0 ){

						// A missing time-left-start reads as 0 through optLong, so it never
						// pulses. One cycle is a 2000 ms fade-out followed by a 2000 ms fade-in,
						// and the end listener restarts the set while the page is on screen, so
						// the light repeats every 4 seconds until the page is removed.
						ObjectAnimator fadeOut = ObjectAnimator.ofFloat(layoutView.findViewById(R.id.img_button_bet_light), "alpha",  1f, 0f);
						// Both halves take 2000 ms, so one fade-out plus fade-in lasts 4 seconds.
						fadeOut.setDuration(2000);
						ObjectAnimator fadeIn = ObjectAnimator.ofFloat(layoutView.findViewById(R.id.img_button_bet_light), "alpha", 0f, 1f);
						fadeIn.setDuration(2000);

						final AnimatorSet mAnimationSet = new AnimatorSet();

						mAnimationSet.play(fadeIn).after(fadeOut);

						// An interpolator set on the AnimatorSet is applied to each child, so each
						// fade eases in and out on its own.
						mAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
						mAnimationSet.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								if (layoutView.isAttachedToWindow()) {
									mAnimationSet.start();
								}
							}
						});
						// The light is made visible before the first start, so the fade runs on a
						// shown view.
						layoutView.findViewById(R.id.img_button_bet_light).setVisibility(View.VISIBLE);
						mAnimationSet.start();

					}


					layoutView.findViewById(R.id.layout_button_bet)
							.setVisibility(View.VISIBLE);
					layoutView.findViewById(R.id.layout_next_game_info)
							.setVisibility(View.VISIBLE);
					layoutView.findViewById(R.id.layout_next_match_info)
							.setVisibility(View.VISIBLE);
					layoutView.findViewById(R.id.text_no_next_match)
							.setVisibility(View.INVISIBLE);

					((TextView) layoutView
							.findViewById(R.id.text_result_next_game_team_1))
							.setText(dataObject
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_NEXT_GAME
													.getString())
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO
													.getString())
									.getString(
											HTTPValues.VAR_IN_JSON_SCORE
													.getString()));

					((TextView) layoutView
							.findViewById(R.id.text_result_next_game_team_2))
							.setText(dataObject
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_NEXT_GAME
													.getString())
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO
													.getString())
									.getString(
											HTTPValues.VAR_IN_JSON_SCORE
													.getString()));

					// The scheduled time is required. Its text falls back to the raw server string
					// when parsing fails.
					convertTimeZone(
							((TextView) layoutView
									.findViewById(R.id.text_next_match_info)),
							dataObject
									.getJSONObject(
											HTTPValues.VAR_IN_JSON_NEXT_GAME
													.getString())
									.getString(
											HTTPValues.VAR_IN_JSON_SCHEDULED_AT
													.getString()));

					// Reads the next game again for status and time left, so it must stay inside
					// this present-game branch.
					loadDataForNextGameStatusInUI(dataObject, layoutView);

				} else {
					layoutView.findViewById(R.id.img_button_bet).setVisibility(
							View.INVISIBLE);
					layoutView.findViewById(R.id.layout_button_bet)
							.setVisibility(View.INVISIBLE);
					layoutView.findViewById(R.id.layout_next_game_info)
							.setVisibility(View.INVISIBLE);
					layoutView.findViewById(R.id.layout_next_match_info)
							.setVisibility(View.INVISIBLE);
					layoutView.findViewById(R.id.text_no_next_match)
							.setVisibility(View.VISIBLE);

				}
				// The category is a required int; a missing one throws and skips skills, age,
				// images, listeners and the tab setup.
				loadShieldCateg(
						layoutView,
						position,
						dataObject
								.getInt(HTTPValues.VAR_IN_JSON_PLAYER_CATEG
										.getString()));
				// Reads the skills through position rather than dataObject, so it relies on
				// arrayData still holding this page's entry.
				loadSkills(layoutView, position);

				((TextView) layoutView
						.findViewById(R.id.text_age))
						.setText(GeneralUtilitiesWOFA.calculateYearsFormat(arrayData.getJSONObject(
							position).optString(HTTPValues.VAR_IN_JSON_PLAYER_BIRTHDAY.getString())));

				// Images are requested after all text fields, so a missing shield URL only cuts
				// off the image and listener steps.
				loadImagesForTeamMatches(dataObject, layoutView);
				loadImagesForPlayerInfo(dataObject, layoutView);

				// All click listeners point to this adapter, and onClick tells them apart by view
				// id.
				layoutView.findViewById(R.id.img_button_last_game)
						.setOnClickListener(this);
				layoutView.findViewById(R.id.img_button_bet)
						.setOnClickListener(this);
			/*
			 * Listeners for switching between the tabs
			 */
				layoutView.findViewById(R.id.layout_tab_1).setOnClickListener(
						this);

				layoutView.findViewById(R.id.layout_tab_2).setOnClickListener(
						this);

				layoutView.findViewById(R.id.img_button_bet)
						.setOnClickListener(this);

				// img_tab_2's third ancestor must contain both info layouts for switchTab to find
				// them. Passing layout_tab_2 opens the match layouts and reloads the club and
				// country images.
				switchTab(R.id.layout_tab_2, (View) tab2.getParent().getParent().getParent(), dataObject);



			} else {
				// The add-player page keeps only its button and hides the tabs, title and all four
				// info layouts.
				layoutView.findViewById(R.id.img_button_add_new_player).setVisibility(View.VISIBLE);
				layoutView.findViewById(R.id.img_button_add_new_player).setOnClickListener(this);
				layoutView.findViewById(R.id.img_tab_1).setVisibility(View.INVISIBLE);
				layoutView.findViewById(R.id.img_tab_2).setVisibility(View.INVISIBLE);
				layoutView.findViewById(R.id.text_title_my_player_item).setVisibility(View.INVISIBLE);
				layoutView.findViewById(R.id.layout_info_1_about).setVisibility(View.INVISIBLE);
				layoutView.findViewById(R.id.layout_info_2_about).setVisibility(View.INVISIBLE);
				layoutView.findViewById(R.id.layout_info_1_match).setVisibility(View.INVISIBLE);
				layoutView.findViewById(R.id.layout_info_2_match).setVisibility(View.INVISIBLE);
			}

		} catch (JSONException e) {
			// A failed read leaves the page partly filled, but it is still styled, added and
			// returned, so the pager stays consistent.
			e.printStackTrace();
		}
		// Applied to the whole tree after filling, on both the player and add-player pages.
		GeneralUtilitiesWOFA.setTypeFace(typeface, (ViewGroup) layoutView);
		collection.addView(layoutView);
		return layoutView;
	}

	/**
	 * Shows dateForServer converted from the server zone to the device zone, in the same
	 * yyyy-MM-dd HH:mm:ss pattern.
	 */
	private void convertTimeZone(TextView tv, String dateForServer) {
		try {
			System.out.println("from server date: " + dateForServer);
			String dateInDeviceZone = destFormat.format(sourceFormat.parse(dateForServer));
			System.out.println("date converted gmt: " + dateInDeviceZone);
			tv.setText(dateInDeviceZone);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the server string is shown unchanged.
			tv.setText(dateForServer);
		}
	}

	/**
	 * Built and given their zones in the constructor, then shared by every call to
	 * convertTimeZone.
	 */
	SimpleDateFormat sourceFormat;
	SimpleDateFormat destFormat;

	@Override
	public int getCount() {
		// Reflects the array as it was in the constructor, add-player page included.
		return mCount;
	}

	@Override
	public int getIconResId(int index) {
		return iconRes;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Zero until the first onPageSelected call, so the first page counts as selected from the
	 * start.
	 */
	int currentIndex;

	@Override
	public void onPageSelected(int position) {
		// Every later click and countdown tick reads this index to find the selected player.
		currentIndex = position;
		System.out.println("PAGE SELECTED: " + currentIndex);

	}

	/**
	 * Casts the selected entry. Click listeners that call this are set only on player pages, where
	 * the entry is a JSONObject. A JSONException from an out-of-range index yields null.
	 */
	public JSONObject getCurrentObject() {
		try {
			return (JSONObject) arrayData.get(currentIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Ids are crossed against the visuals. The layout_tab_1 branch shows the about layouts and
	 * selects img_tab_2, and onClick maps each tab layout to the other id, so a click on
	 * layout_tab_1 shows the match layouts. Changing one side means changing both. Only the
	 * layout_tab_2 branch reloads club and country images, and it takes them from dataObject, the
	 * player of the page.
	 */
	private void switchTab(int id, View layoutView, JSONObject dataObject) {
		switch (id) {
		case R.id.layout_tab_1:

			layoutView.findViewById(R.id.layout_info_1_about).setVisibility(
					View.VISIBLE);
			layoutView.findViewById(R.id.layout_info_2_about).setVisibility(
					View.VISIBLE);

			layoutView.findViewById(R.id.layout_info_1_match).setVisibility(
					View.INVISIBLE);
			layoutView.findViewById(R.id.layout_info_2_match).setVisibility(
					View.INVISIBLE);

			// The title of the layouts being shown turns yellow and the other title white.
			layoutView.findViewById(R.id.img_tab_2).setSelected(true);
			layoutView.findViewById(R.id.img_tab_1).setSelected(false);

			((TextView) layoutView.findViewById(R.id.text_title_matches))
					.setTextColor(Color.WHITE);
			((TextView) layoutView.findViewById(R.id.text_title_basic_info))
					.setTextColor(layoutView.getResources().getColor(
							R.color.field_zone1_yellow));

			break;

		case R.id.layout_tab_2:

			layoutView.findViewById(R.id.layout_info_1_match).setVisibility(
					View.VISIBLE);
			layoutView.findViewById(R.id.layout_info_2_match).setVisibility(
					View.VISIBLE);

			layoutView.findViewById(R.id.layout_info_1_about).setVisibility(
					View.INVISIBLE);
			layoutView.findViewById(R.id.layout_info_2_about).setVisibility(
					View.INVISIBLE);

			layoutView.findViewById(R.id.img_tab_1).setSelected(true);
			layoutView.findViewById(R.id.img_tab_2).setSelected(false);

			((TextView) layoutView.findViewById(R.id.text_title_matches))
					.setTextColor(layoutView.getResources().getColor(
							R.color.field_zone1_yellow));
			((TextView) layoutView.findViewById(R.id.text_title_basic_info))
					.setTextColor(Color.WHITE);

			// A missing club shield here only skips the image reload; the tab change above has
			// already been applied.
			try {
				loadImagesForPlayerInfo(dataObject, layoutView);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}

	}

	/**
	 * Sets the screen status, then the highlighted button, then opens the transfer center, all
	 * through the hosting HomeActivity.
	 */
	private void addNewPlayer() {
		((HomeActivity) fragmentParent.getActivity())
				.setScreenStatus(GeneralEnums.MENU_ITEM_TRANSFERS);
		((HomeActivity) fragmentParent.getActivity()).changeButtonStatus(R.id.img_button_all_players);
		((HomeActivity) fragmentParent.getActivity()).goToTransferenceCenter();
	}

	/**
	 * Sends user id, token, the selected player's id and gameId, in that order, to the game-status
	 * service.
	 */
	private void getGameStatus(String gameId) {
		new GetGameStatusTask(fragmentParent, HTTPValues.SERVICE_GET_GAME_STATUS)
				.execute(userId, userToken,
				getCurrentObject().optString(
						HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()), gameId);
	}

	@Override
	public void onClick(View v) {
		// Tab clicks pass the opposite tab's id on purpose; see the note on switchTab.
		switch (v.getId()) {
		case R.id.img_button_add_new_player:
			addNewPlayer();
			break;
		case R.id.layout_tab_1:
			// The third ancestor of the tapped tab layout is the page root that holds the info
			// layouts.
			switchTab(R.id.layout_tab_2, (View) v.getParent().getParent().getParent(), getCurrentObject());
			break;
		case R.id.layout_tab_2:
			switchTab(R.id.layout_tab_1,  (View) v.getParent().getParent().getParent(), getCurrentObject());
			break;
		case R.id.img_button_last_game:
			// The game id comes from the player of the selected page, read through
			// getCurrentObject, not from the page that holds the tapped button.
			getGameStatus(getCurrentObject().optJSONObject(
					HTTPValues.VAR_IN_JSON_LAST_GAME.getString()).optString(
					HTTPValues.VAR_IN_JSON_GAME_ID.getString()));
			break;
		case R.id.img_button_bet:
			getGameStatus(getCurrentObject().optJSONObject(
					HTTPValues.VAR_IN_JSON_NEXT_GAME.getString()).optString(
					HTTPValues.VAR_IN_JSON_GAME_ID.getString()));
			break;
		}
	}

	/**
	 * Each setter replaces one size array; the new value is used by the next page build or image
	 * reload.
	 */
	public void setDimImagePlayer(int[] dimImagePlayer) {
		this.dimImagePlayer = dimImagePlayer;
	}

	public void setDimImageCountry(int[] dimImageCountry) {
		this.dimImageCountry = dimImageCountry;
	}

	public void setDimImageClub(int[] dimImageClub) {
		this.dimImageClub = dimImageClub;
	}

	public void setDimImageMatches(int[] dimImageMatches) {
		this.dimImageMatches = dimImageMatches;
	}
}
