/*
 * Runs the registration screen where the user picks one category-1 (bronze) and one category-2
 * (silver) player from a swipeable pager, then submits both ids. onCreateView wires the clicks,
 * stores progress in shared preferences and starts a slide-in; when that ends, loadDataAdapters
 * splits the downloaded player list by category, builds the pager and re-applies any selections
 * RegisterActivity already holds. selectPlayer stores each choice on the activity and animates its
 * tile, and switchSwipePlayer swaps the pager between the two lists behind exit and entry
 * animations. The accept button sends both ids through SendTwoFirstPlayersTask, and a successful
 * reply in taskSucess replaces this fragment with FinalRegisterFragment.
 */
package com.miviza.wofa.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.adapter.SelectFirstPlayerAdapter;
import com.miviza.wofa.asynctask.SendTwoFirstPlayersTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.IconPageIndicator;
import com.miviza.wofa.utils.PageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the bronze tile, the silver tile and the accept button; request results
 * come back through the taskSucess and taskUnsuccess overrides.
 */
public class ContinueRegisterFragment extends WOFAFragment implements OnClickListener {

	View view;
	/**
	 * Filled by appending in loadDataAdapters: category 2 goes here and category 1 into
	 * listBronze; the pager adapters are built over these same arrays.
	 */
	JSONArray listSilver = new JSONArray();
	JSONArray listBronze = new JSONArray();
	/**
	 * Each Animation object is reused, and setAnimationListener replaces any earlier listener, so
	 * whichever listener was set last runs when that animation ends.
	 */
	Animation animFlipIn, animFlipOutBottom, animFlipOutLeftGround,
			animFlipInRightGround, zoomOutAnim, zoomInAnim;
	/**
	 * Starts as BRONZE_SWIPE to match the first adapter, which loadDataAdapters builds over
	 * listBronze; switchSwipePlayer toggles it.
	 */
	GeneralEnums swipeState = GeneralEnums.BRONZE_SWIPE;
	ViewPager mPager;
	PageIndicator mIndicator;
	/**
	 * Null means the page images have not been measured yet; the animFlipIn end listener uses this
	 * to measure only once.
	 */
	int[] dimImagePlayer = null;
	int[] dimImageCountry = null;
	int[] dimImageClub = null;
	SharedPreferences prefs;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_continue_register, container, false);
		view.findViewById(R.id.relative_layout_first_bronze).setOnClickListener(ContinueRegisterFragment.this);
		view.findViewById(R.id.relative_layout_first_silver).setOnClickListener(ContinueRegisterFragment.this);
		view.findViewById(R.id.button_first_accept).setOnClickListener(ContinueRegisterFragment.this);	
		// Pager and background stay hidden until the data is loaded; the animFlipIn end listener
		// makes the pager visible.
		view.findViewById(R.id.pager_my_players).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.img_bkg_ground).setVisibility(View.INVISIBLE);
		
		animFlipIn = AnimationUtils.loadAnimation(getActivity(), R.anim.from_left_in);
		animFlipOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.to_bottom_out);
		// Delays the pager's entry by 200 ms.
		animFlipIn.setStartOffset(200);
		animFlipOutLeftGround = AnimationUtils.loadAnimation(getActivity(),R.anim.to_left_out);
		animFlipInRightGround = AnimationUtils.loadAnimation(getActivity(),R.anim.from_left_in);
		zoomOutAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.zoom_fade_out);
		zoomInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		// The slide-in starts 300 ms late, and its end starts the data loading, so the pager is
		// built only after the header has slid in.
		Animation animSlideIn = AnimationUtils.loadAnimation(getActivity(),R.anim.from_right_in);
		animSlideIn.setStartOffset(300);
		animSlideIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Do nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				// Load data info and animate image first selected(s)
				loadDataAdapters(((RegisterActivity) getActivity())
						.getFirstJSONDownload());
				// If the activity already holds a bronze choice, it goes through selectPlayer
				// again and its small photo is requested at once, so the tile shows it without
				// waiting for the zoom animation.
				if (((RegisterActivity) getActivity())
						.getBronzePlayerSelected() != null) {
					ContinueRegisterFragment.this
							.selectPlayer(((RegisterActivity) getActivity())
									.getBronzePlayerSelected());
					String picUrl = ((RegisterActivity) getActivity())
							.getBronzePlayerSelected()
							.optJSONObject(
									HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
											.getString())
							.optString(
									HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL
											.getString());
					view.findViewById(R.id.img_pic_player_bronze).setTag(picUrl);
					GeneralUtilitiesWOFA.searchForImageUI(picUrl, (ImageView) view
							.findViewById(R.id.img_pic_player_bronze),
							picUrl, GeneralEnums.FIT, null);
				}
				// Same restore for a silver choice the activity already holds.
				if (((RegisterActivity) getActivity())
						.getSilverPlayerSelected() != null) {
					ContinueRegisterFragment.this
							.selectPlayer(((RegisterActivity) getActivity())
									.getSilverPlayerSelected());
					String picUrl = ((RegisterActivity) getActivity())
							.getSilverPlayerSelected()
							.optJSONObject(
									HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
											.getString())
							.optString(
									HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL
											.getString());
					view.findViewById(R.id.img_pic_player_silver).setTag(picUrl);
					GeneralUtilitiesWOFA.searchForImageUI(picUrl, (ImageView) view
							.findViewById(R.id.img_pic_player_silver),
							picUrl, GeneralEnums.FIT, null);
				}
			}
		});
		prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(),
				Context.MODE_PRIVATE);
		// Records which register screen and state the user reached; each edit is a separate
		// apply(), written in the background.
		prefs.edit().putString(GeneralEnums.USER_PROGRESS_REGISTER.toString(), 
				GeneralEnums.REGISTER_SELECT_BRONZE_SILVER_SCREEN.toString()).apply();
		prefs.edit().putString(GeneralEnums.REGISTER_STATE.toString(), 
				GeneralEnums.SELECTING_SILVER_PLAYERS.toString()).apply();
		// Falls back to the guest text when no first name has been stored.
		String textName = prefs.getString(GeneralEnums.USER_FIRST_NAME.toString(), getString(R.string.text_guest));
		((TextView)view.findViewById(R.id.text_hello_user)).setText(getString(R.string.hello)+" "+textName);
		// Applies the application's custom typeface to the text under the inflated root.
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getActivity().getApplication()).getCustomTypeface(), (ViewGroup) view);
		// Starts the chain: slide-in end → loadDataAdapters → animFlipIn end →
		// setDimsPicInViewPager.
		view.findViewById(R.id.layout_pics_first_selected).startAnimation(animSlideIn);
		return view;
	}

	/**
	 * Reads the laid-out size of the player, club and country image views on the current page and
	 * hands them to the adapter, which gets them for later pages. It then requests every page's
	 * images at those sizes. It has to run after layout, which is why it is called from an
	 * animation end listener: before layout the widths and heights are 0.
	 */
	private void setDimsPicInViewPager() {
		// set the dims of player image, country and Club
		dimImagePlayer = new int[2];
		dimImagePlayer[0] = mPager.getChildAt(mPager
				.getCurrentItem()).findViewById(R.id.img_item_player_select)
				.getWidth();
		dimImagePlayer[1] = mPager.getChildAt(mPager
				.getCurrentItem()).findViewById(R.id.img_item_player_select)
				.getHeight();
		dimImageClub = new int[2];
		dimImageClub[0] = mPager.getChildAt(mPager
				.getCurrentItem()).findViewById(R.id.img_team_1)
				.getWidth();
		dimImageClub[1] = mPager.getChildAt(
				mPager.getCurrentItem())
				.findViewById(R.id.img_team_1).getHeight();
		dimImageCountry = new int[2];
		dimImageCountry[0] = mPager.getChildAt(
				mPager.getCurrentItem())
				.findViewById(R.id.img_team_2).getWidth();
		dimImageCountry[1] = mPager.getChildAt(
				mPager.getCurrentItem())
				.findViewById(R.id.img_team_2).getHeight();
		((SelectFirstPlayerAdapter) mPager.getAdapter())
				.setDimImagePlayer(dimImagePlayer);
		((SelectFirstPlayerAdapter) mPager.getAdapter())
				.setDimImageClub(dimImageClub);
		((SelectFirstPlayerAdapter) mPager.getAdapter())
				.setDimImageCountry(dimImageCountry);
		// fillAfter keeps the faded-in end state once the animation finishes.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		anim.setFillAfter(true);
		// Load images in each view
		for (int i = 0; i < mPager.getChildCount(); i++) {
			// Image URLs are read from each view's tag and cast to String, so the tags must be
			// Strings or null.
			String tagUrlPlayer = (String) mPager.getChildAt(i)
					.findViewById(R.id.img_item_player_select).getTag();
			String tagUrlClub = (String) mPager.getChildAt(i)
					.findViewById(R.id.img_team_1).getTag();
			String tagUrlCountry = (String) mPager.getChildAt(i)
					.findViewById(R.id.img_team_2).getTag();
			// Passing the measured dims lets each image be loaded at the size of its view.
			GeneralUtilitiesWOFA.searchForImageUI(tagUrlPlayer,
					(ImageView) mPager.getChildAt(i).findViewById(
							R.id.img_item_player_select), tagUrlPlayer,
					GeneralEnums.FIT, dimImagePlayer);
			GeneralUtilitiesWOFA.searchForImageUI(tagUrlClub, (ImageView) mPager
					.getChildAt(i).findViewById(R.id.img_team_1), tagUrlClub,
					GeneralEnums.FIT, dimImageClub);
			GeneralUtilitiesWOFA.searchForImageUI(tagUrlCountry, (ImageView) mPager
					.getChildAt(i).findViewById(R.id.img_team_2), tagUrlCountry,
					GeneralEnums.FIT, dimImageCountry);
			// Every page is shown; the current page's images also fade in, below.
			mPager.getChildAt(i)
					.findViewById(R.id.img_item_player_select)
					.setVisibility(View.VISIBLE);
			mPager.getChildAt(i).findViewById(R.id.img_team_1)
					.setVisibility(View.VISIBLE);
			mPager.getChildAt(i).findViewById(R.id.img_team_2)
					.setVisibility(View.VISIBLE);
		}
		// Only the current page's three images fade in; the other pages are just made visible.
		mPager.getChildAt(mPager.getCurrentItem())
				.findViewById(R.id.img_item_player_select)
				.startAnimation(anim);
		mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_team_1)
				.startAnimation(anim);
		mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_team_2)
				.startAnimation(anim);

	}

	/**
	 * Splits the downloaded list by category, hands the gold players to the activity and sets up
	 * the pager and indicator over the bronze list, then animates them in.
	 */
	private void loadDataAdapters(JSONObject jsonObject) {

		try {
			// Set before animFlipIn starts below. switchSwipePlayer reuses animFlipIn, so this
			// listener also runs after every list switch; the null check keeps measuring to the
			// first time.
			animFlipIn.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					view.findViewById(R.id.pager_my_players).setVisibility(
							View.VISIBLE);
					if (dimImagePlayer == null) {
						setDimsPicInViewPager();
					}
				}
			});
			// Order all players in each category and instantiate the adapters
			JSONArray allPlayers = jsonObject
					.getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST
							.getString());
			// optInt gives 0 when the category is missing, so such entries match no case and are
			// dropped. Example: categories [1, 3, 2, 1] give two bronze, one silver and one gold.
			int length = allPlayers.length();
			JSONArray golds = new JSONArray();
			for (int i = 0; i < length; i++) {
				switch (allPlayers.optJSONObject(i).optInt(
						HTTPValues.VAR_IN_JSON_PLAYER_CATEG.getString())) {
				case 1:
					listBronze.put(allPlayers.optJSONObject(i));
					break;
				case 2:
					listSilver.put(allPlayers.optJSONObject(i));
					break;
				case 3:
					golds.put(allPlayers.optJSONObject(i));
					break;
				}
			}
			((RegisterActivity)getActivity()).setListGold(golds);
			// No dims yet, since no page has been laid out; setDimsPicInViewPager supplies them to
			// this adapter later.
			SelectFirstPlayerAdapter adapter = new SelectFirstPlayerAdapter(
					this, listBronze, swipeState, null, null, null);
			mPager = (ViewPager) view.findViewById(R.id.pager_my_players);
			mPager.setAdapter(adapter);
			// set a specific layout for the indicator
			mIndicator = (IconPageIndicator) view.findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			// The adapter is cast to OnPageChangeListener, so it must implement it to receive the
			// indicator's page changes.
			mIndicator.setOnPageChangeListener((OnPageChangeListener) mPager
					.getAdapter());

			view.findViewById(R.id.img_bkg_ground).startAnimation(
					animFlipInRightGround);
			view.findViewById(R.id.pager_my_players).startAnimation(animFlipIn);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply may carry an assigned gold player, which is stored on the activity if present; the
	 * fragment is then swapped for FinalRegisterFragment with a fade.
	 */
	private void onRegisterFistTwoPlayers(JSONObject response) {
		JSONObject goldPlayer = response.optJSONObject(
				HTTPValues.VAR_IN_JSON_GOLD_PLAYER.getString());
		if (goldPlayer != null) {
			// Keep the assigned gold player before moving to the final register step
			((RegisterActivity)getActivity()).setGoldPlayerAssigned(goldPlayer);
		}
		// Launch the final screen for register.
		getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.detach(this).remove(this)
				.replace(R.id.layout_activity_register, new FinalRegisterFragment())
				.commit();
	}

	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {
		switch (serviceURL) {

		case SERVICE_REGISTER_TWO_FIRST_PLAYERS:
			onRegisterFistTwoPlayers((JSONObject) response);
			break;

		default:
			break;
		}
	}

	/**
	 * Left empty: after a failed request the screen stays as it was, and the accept button can be
	 * pressed again.
	 */
	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {

	}

	/**
	 * Handles a category 1 or 2 player: its tile zooms out, the photo is swapped once the zoom-out
	 * ends, and the tile zooms back in. Any other category changes nothing in the switch but still
	 * reaches the accept-button check below.
	 */
	public void selectPlayer(final JSONObject jsonPlayer) {

		switch (jsonPlayer.optInt(HTTPValues.VAR_IN_JSON_PLAYER_CATEG
				.getString())) {
		case 1:
			// Replaces the listener on the shared zoomOutAnim each call, capturing this jsonPlayer
			// for the photo swap.
			zoomOutAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					// Load desired Bronze picture
					String picUrl = jsonPlayer
							.optJSONObject(
									HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
											.getString())
							.optString(
									HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL
											.getString());
					view.findViewById(R.id.img_pic_player_bronze)
							.setTag(picUrl);
					GeneralUtilitiesWOFA.searchForImageUI(picUrl, (ImageView) view
							.findViewById(R.id.img_pic_player_bronze),
							picUrl, GeneralEnums.FIT, null);
					view.findViewById(R.id.relative_layout_first_bronze)
							.startAnimation(zoomInAnim);
					// Moves the pager on to the missing category; for example, picking bronze
					// first while silver is still null switches the pager to the silver list.
					if (((RegisterActivity) getActivity())
							.getSilverPlayerSelected() == null) {
						switchSwipePlayer(GeneralEnums.SILVER_SWIPE);
					}
				}
			});
			// The selection is stored at once, not when the animation ends, so the both-selected
			// check below already sees it.
			view.findViewById(R.id.relative_layout_first_bronze).startAnimation(
					zoomOutAnim);
			((RegisterActivity) getActivity())
					.setBronzePlayerSelected(jsonPlayer);
			break;
		case 2:
			zoomOutAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					// Load desired Silver picture
					String picUrl = jsonPlayer
							.optJSONObject(
									HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
											.getString())
							.optString(
									HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL
											.getString());
					view.findViewById(R.id.img_pic_player_silver).setTag(picUrl);
					GeneralUtilitiesWOFA.searchForImageUI(
							picUrl,
							(ImageView) view.findViewById(R.id.img_pic_player_silver),
							picUrl, GeneralEnums.FIT, null);
					view.findViewById(R.id.relative_layout_first_silver)
							.startAnimation(zoomInAnim);
					// Mirrors the bronze case: with silver picked and bronze still missing, the
					// pager switches to the bronze list.
					if (((RegisterActivity) getActivity())
							.getBronzePlayerSelected() == null) {
						switchSwipePlayer(GeneralEnums.BRONZE_SWIPE);
					}
				}
			});
			view.findViewById(R.id.relative_layout_first_silver).startAnimation(
					zoomOutAnim);
			((RegisterActivity) getActivity())
					.setSilverPlayerSelected(jsonPlayer);
			break;
		}
		// Display button for continuation if we just have both players
		if (!view.findViewById(R.id.button_first_accept).isShown()
				&& ((RegisterActivity) getActivity())
						.getBronzePlayerSelected() != null
				&& ((RegisterActivity) getActivity())
						.getSilverPlayerSelected() != null) {
			// Runs only when both players are set and the button is not yet shown; isShown is
			// false while the button is invisible. The button becomes visible when this entry
			// animation ends.
			Animation appear = AnimationUtils.loadAnimation(getActivity(), R.anim.from_right_in);
			appear.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					view.findViewById(R.id.button_first_accept).setVisibility(
							View.VISIBLE);
				}
			});
			view.findViewById(R.id.button_first_accept).startAnimation(appear);
		}
	}

	/**
	 * Compares the two state names and does nothing when they match. Otherwise the background
	 * exits left, the pager hides and animates out downward, and when that ends the adapter is
	 * swapped. Toggling from swipeState reaches swipeChange because the call sites here only pass
	 * BRONZE_SWIPE and SILVER_SWIPE.
	 */
	private void switchSwipePlayer(GeneralEnums swipeChange) {
		// Check if we really need to switch the swipe player
		if (!(swipeState.toString().compareTo(swipeChange.toString()) == 0)) {
			view.findViewById(R.id.img_bkg_ground).startAnimation(
					animFlipOutLeftGround);
			view.findViewById(R.id.pager_my_players).setVisibility(
					View.INVISIBLE);
			animFlipOutBottom.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					switch (swipeState) {
					case SILVER_SWIPE:
						// Clears the old page views before the new adapter is set.
						mPager.removeAllViews();
						swipeState = GeneralEnums.BRONZE_SWIPE;
						// The new adapter gets the stored dims, which are null if no page has been
						// measured yet.
						mPager.setAdapter(
								new SelectFirstPlayerAdapter(
										ContinueRegisterFragment.this,
										listBronze, swipeState,
										dimImagePlayer, dimImageClub,
										dimImageCountry));
						// Each list switch starts back at the first page.
						mPager.setCurrentItem(0);
						// The indicator is re-bound to the pager and refreshed so its icons match
						// the new adapter.
						mIndicator.setViewPager(mPager);
						mIndicator.setOnPageChangeListener((OnPageChangeListener) mPager
								.getAdapter());
						mIndicator.notifyDataSetChanged();
						break;
					case BRONZE_SWIPE:
						mPager.removeAllViews();
						swipeState = GeneralEnums.SILVER_SWIPE;
						mPager.setAdapter(
								new SelectFirstPlayerAdapter(
										ContinueRegisterFragment.this,
										listSilver, swipeState, dimImagePlayer,
										dimImageClub, dimImageCountry));
						mPager.setCurrentItem(0);
						mIndicator.setViewPager(mPager);
						mIndicator.setOnPageChangeListener((OnPageChangeListener) mPager
								.getAdapter());
						mIndicator.notifyDataSetChanged();
						break;
					}
					// Runs the same entry animations as the first load; the animFlipIn end
					// listener makes the pager visible again.
					view.findViewById(R.id.pager_my_players).startAnimation(
							animFlipIn);
					view.findViewById(R.id.img_bkg_ground).startAnimation(
							animFlipInRightGround);
				}
			});
			view.findViewById(R.id.pager_my_players).startAnimation(
					animFlipOutBottom);
		}
	}

	/**
	 * Chooses an error message by what is missing: both players, only bronze or only silver. An
	 * empty message means both are set.
	 */
	private void acceptTwoFirstPlayers() {
		String message = "";
		if (((RegisterActivity) getActivity())
				.getBronzePlayerSelected() == null
				&& ((RegisterActivity) getActivity())
						.getSilverPlayerSelected() == null) {
			message = getString(R.string.text_error_select_two_first_players);
		} else if (((RegisterActivity) getActivity())
				.getBronzePlayerSelected() == null) {
			message = getString(R.string.text_error_bronze_player_miss);
		} else if (((RegisterActivity) getActivity())
				.getSilverPlayerSelected() == null) {
			message = getString(R.string.text_error_silver_player_miss);
		}
		// With both set, the request is sent with the user id, the token, the bronze id and the
		// silver id in that order; otherwise the message is shown as a long Toast.
		if (message.isEmpty()) {
			// Request the register of the first two selected players
			SendTwoFirstPlayersTask task = new SendTwoFirstPlayersTask(
					this, HTTPValues.SERVICE_REGISTER_TWO_FIRST_PLAYERS);
			// A missing token or id is sent as an empty string.
			String userToken = prefs.getString(
					GeneralEnums.USER_TOKEN.toString(), "");
			String userId = prefs.getString(
					GeneralEnums.USER_ID.toString(), "");
			task.execute(
					userId,
					userToken,
					((RegisterActivity) getActivity())
							.getBronzePlayerSelected().optString(
									HTTPValues.VAR_IN_JSON_PLAYER_ID
											.getString()),
					((RegisterActivity) getActivity())
					.getSilverPlayerSelected().optString(
							HTTPValues.VAR_IN_JSON_PLAYER_ID
									.getString()));
		} else {
			// Warn the user we could not select a needed player
			Toast.makeText(getActivity()
					.getApplicationContext().getApplicationContext(),
					message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping a tile shows that category in the pager; the accept button submits the two
		// choices.
		switch (v.getId()) {
		case R.id.relative_layout_first_bronze:
			switchSwipePlayer(GeneralEnums.BRONZE_SWIPE);
			break;
		case R.id.relative_layout_first_silver:
			switchSwipePlayer(GeneralEnums.SILVER_SWIPE);
			break;
		case R.id.button_first_accept:
			acceptTwoFirstPlayers();
			break;
		}

	}

}
