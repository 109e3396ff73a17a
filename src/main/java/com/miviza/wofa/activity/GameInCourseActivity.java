/*
 * Shows a match in progress for one selected player: it reads the player, user, match, bet and
 * goal JSON from the launching intent, shows the team scores and token balance, and on the first
 * window focus places 21 token views over the field image and paints each zone's goals and bets.
 * Every resume and each incoming notification asks the server for the game status, and taskSucess
 * routes the reply to refreshUIBet, which replaces user, goals, game and bet state and repaints. A
 * double bet goes from the confirm button through a token check, a confirmation dialog and a
 * server request. On success the tokens are deducted and the bottom panel slides away; that
 * animation's end starts the countdown, and the countdown's fade-out brings the panel back. The
 * fields tokens, timeCount, goals and betFromServer carry the state between these steps.
 */
package com.miviza.wofa.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.asynctask.GetGameStatusTask;
import com.miviza.wofa.asynctask.SetFiveMinutesBetTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.ConfirmDoubleBetDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.facebook.FacebookSdk;
import com.vungle.publisher.VunglePub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInCourseActivity extends WOFAActivity implements
		View.OnClickListener, ConfirmDoubleBetDialog.ConfirmDoubleBetDialogListener {

	/**
	 * Loaded in onCreate; onAnimationStart and onAnimationEnd compare the animation they receive
	 * against these fields by identity to pick the next step of the double-bet sequence.
	 */
	private Animation animBottomHide, animBottomAppear, animAppearTimer,
			animDisappearTimer;

	/**
	 * Kept so that the confirm and cancel callbacks dismiss the same instance that
	 * validateTokensForDoubleBet showed.
	 */
	private ConfirmDoubleBetDialog doubleBetDialog;
	SharedPreferences prefs;
	/**
	 * Parsed from the intent extras in onCreate and replaced by refreshUIBet; goals and
	 * betFromServer both use the zone numbers "1" to "7" as keys, each mapping to an array of goal
	 * or bet objects.
	 */
	private JSONObject user, playerSelected, game, betFromServer,goals;
	/**
	 * Starts as the user's money from the server, is lowered locally when a double bet succeeds,
	 * and is overwritten by every status refresh.
	 */
	private int tokens;
	/**
	 * Read from the shared preferences with an empty-string default, and sent as the first two
	 * parameters of both server tasks.
	 */
	private String userToken, userId;

	// Field image scale and origin
	float xScale, yScale;
	/**
	 * Set once in onWindowFocusChanged; the scale is bitmap pixels per view pixel, so a
	 * 1080-pixel-wide bitmap shown in a 540-pixel view gives xScale 2.0.
	 */
	float Xzero, Yzero;

	// Token views of each zone: head, right foot, left foot
	private int tokensArea1[] = { R.id.img_token_in_game_head_1,
			R.id.img_token_in_game_right_1, R.id.img_token_in_game_left_1 };
	private int tokensArea2[] = { R.id.img_token_in_game_head_2,
			R.id.img_token_in_game_right_2, R.id.img_token_in_game_left_2 };
	private int tokensArea3[] = { R.id.img_token_in_game_head_3,
			R.id.img_token_in_game_right_3, R.id.img_token_in_game_left_3 };
	private int tokensArea4[] = { R.id.img_token_in_game_head_4,
			R.id.img_token_in_game_right_4, R.id.img_token_in_game_left_4 };
	private int tokensArea5[] = { R.id.img_token_in_game_head_5,
			R.id.img_token_in_game_right_5, R.id.img_token_in_game_left_5 };
	private int tokensArea6[] = { R.id.img_token_in_game_head_6,
			R.id.img_token_in_game_right_6, R.id.img_token_in_game_left_6 };
	private int tokensArea7[] = { R.id.img_token_in_game_head_7,
			R.id.img_token_in_game_right_7, R.id.img_token_in_game_left_7 };
	/**
	 * Filled lazily by getBitmapField from the field view's drawable.
	 */
	private Bitmap bitmapField = null;
	
	/**
	 * The seven zone arrays flattened in zone order, three ids per zone in head, right, left
	 * order, so that all 21 token views can be placed in one call.
	 */
	private int[] arrayTokens = {tokensArea1[0],tokensArea1[1],tokensArea1[2],
			tokensArea2[0],tokensArea2[1],tokensArea2[2],
			tokensArea3[0],tokensArea3[1],tokensArea3[2],
			tokensArea4[0],tokensArea4[1],tokensArea4[2],
			tokensArea5[0],tokensArea5[1],tokensArea5[2],
			tokensArea6[0],tokensArea6[1],tokensArea6[2],
			tokensArea7[0],tokensArea7[1],tokensArea7[2]};
	
	/**
	 * Focus can be regained many times, for example after a dialog closes, so this flag limits
	 * layout and the first paint to the first gain.
	 */
	private boolean alreadyTokensLocated = false;
	/**
	 * Measured view sizes of the player picture and both shields, passed to the image loader as
	 * target sizes.
	 */
	private int[] dimImagePlayer = null, dimImageShield1 = null,
			dimImageShield2 = null;

	// Count Double Bet
	int minutes, seconds;
	/**
	 * Countdown length in milliseconds: the server's remaining time when a bet is resumed,
	 * otherwise the default TIME_DOUBLE_BET_COUNT.
	 */
	private int timeCount;
	/**
	 * Kept so onDestroy can cancel it; a running timer would otherwise keep ticking and writing to
	 * this activity's views.
	 */
	private CountDownTimer countDownBet;

	final VunglePub vunglePub = VunglePub.getInstance();

	@Override
	protected void onPause() {
		super.onPause();
		// Pause is forwarded to the VunglePub instance, and onResume forwards resume to it.
		vunglePub.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer exists only once a countdown has started, hence the null check.
		if (countDownBet != null)
			countDownBet.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_game_in_course);
		// Credentials come from private preferences; when they are missing, empty strings are sent
		// to the server.
		prefs = getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(),
				Context.MODE_PRIVATE);
		userToken = prefs.getString(
				GeneralEnums.USER_TOKEN.toString(), "");
		userId = prefs.getString(
				GeneralEnums.USER_ID.toString(), "");
		// Animations
		animBottomAppear = AnimationUtils.loadAnimation(this,
				R.anim.from_bottom_appear);
		// All four animations report back to this activity, whose animation overrides call the
		// base class first.
		animBottomAppear.setAnimationListener(this);
		animBottomHide = AnimationUtils.loadAnimation(this,
				R.anim.from_bottom_hide);
		animBottomHide.setAnimationListener(this);
		animAppearTimer = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		animDisappearTimer = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		animAppearTimer.setAnimationListener(this);
		animDisappearTimer.setAnimationListener(this);
		// fillAfter keeps the clock layout in the end state of its fade, so it stays shown after
		// fading in and hidden after fading out.
		animAppearTimer.setFillAfter(true);
		animDisappearTimer.setFillAfter(true);

		// Listeners
		findViewById(R.id.confirm_bet_game_in_course)
				.setOnClickListener(this);

		// The clock text stays hidden until animAppearTimer starts, and onAnimationStart then
		// makes it visible.
		findViewById(R.id.text_countdown_clock).setVisibility(View.INVISIBLE);
		// Go back button
		findViewById(R.id.img_back_game_course)
				.setOnClickListener(this);
		// Keeps the balance at zero if parsing fails before the money field is read.
		tokens = 0;

		// A missing or malformed extra throws JSONException, and the activity then finishes.
		try {
			playerSelected = new JSONObject(
					getIntent()
							.getStringExtra(
									GeneralEnums.EXTRA_JSON_PLAYER_SELECTED
											.toString()));
			user = new JSONObject(getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString()));
			game = new JSONObject(getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString()));
			betFromServer = new JSONObject( getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_BET.toString()));
			tokens = user.getInt(HTTPValues.VAR_IN_JSON_MONEY.getString());
			goals = new JSONObject(getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_PLAYER_MATCH_GOALS.toString()));

			// If there is a double bet running, continue its count down
			if (getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_FIVE_MINUTES_BET.toString()) != null) {
				JSONObject fiveMinsBet = new JSONObject(
						getIntent()
								.getStringExtra(
										GeneralEnums.EXTRA_JSON_FIVE_MINUTES_BET
												.toString()));

				// The server's time left is in seconds; 125 becomes 125000 ms, so the clock first
				// shows 2:05.
				timeCount = fiveMinsBet
						.getInt(HTTPValues.VAR_IN_JSON_FIVE_MINUTES_BET_TIME_LEFT
								.getString()) * 1000;
				// The panel is hidden directly rather than with animBottomHide, because the end of
				// that animation would start a second countdown.
				findViewById(R.id.layout_bottom_detail_game_course)
						.setVisibility(View.INVISIBLE);
				startCountDownBet(timeCount);
			} else {
				// With no bet running, the default length is kept for a later
				// startFiveMinutesDoubleBet.
				timeCount = GeneralValues.TIME_DOUBLE_BET_COUNT.getInteger();
			}

			// Set the name of the player into the ui
			String playerName = playerSelected
					.getString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString());
			System.out.println(playerSelected.toString());
			// Each space becomes a line break, so "First Last" shows on two lines.
			playerName = playerName.replace(" ", "\n");
			((TextView) findViewById(R.id.text_name_player_game_course))
					.setText(playerName);
		} catch (JSONException e) {
			finish();
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text_tokens_avaliable)).setText(String
				.valueOf(tokens));
		((TextView) findViewById(R.id.text_score_team_1)).setText(game
				.optJSONObject(HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO.getString())
				.optString(HTTPValues.VAR_IN_JSON_SCORE.getString()));
		((TextView) findViewById(R.id.text_score_team_2)).setText(game
				.optJSONObject(HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO.getString())
				.optString(HTTPValues.VAR_IN_JSON_SCORE.getString()));

		// Turns on the base activity's notification handling; the two notification overrides below
		// then refresh the game status.
		activateListenNotifications(true);

		// Applies the application's custom typeface to the views under the root layout.
		GeneralUtilitiesWOFA.setTypeFace(
				((ApplicationWOFA) getApplication()).getCustomTypeface(),
				(ViewGroup) findViewById(R.id.layout_activity_game_course));
	}

	/**
	 * Method that based on the jsonObject returned of the server paint the bets
	 * in the ui
	 * @throws JSONException 
	 */
	private void jsonBetToUI(JSONObject jsonBet) throws JSONException {
		// For each zone 1 to 7, goals are drawn before bets, so a bet on the same zone and ability
		// overwrites the goal image on that view.
		for (int i = 1; i <= 7; i++) {
			// optJSONArray returns null for a zone with no entry, and that zone is then skipped.
			JSONArray zoneBet = jsonBet.optJSONArray(String.valueOf(i));
			JSONArray array = goals.optJSONArray(String.valueOf(i));
			if(array != null){
				int length = array.length();
				for(int j = 0; j < length ; j++){
					drawGoalWithoutBet(array.getJSONObject(j),i);
				}
			}
			if (zoneBet != null) {
				zoneBetReadandDrawUI(i, zoneBet);
			}

		}
	}
	
	/**
	 * Shows a goal in its zone's head, right or left slot according to its ability; optInt gives 0
	 * when the ability is missing, and a value that matches none of the three skills leaves the
	 * views untouched.
	 */
	private void drawGoalWithoutBet(JSONObject goal, int zone){
		int areaBet [] = returnAreaOfBet(zone);
		int abilityId = goal.optInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());
		if (abilityId == Integer.valueOf(HTTPValues.VAL_IN_SKILL_HEAD
				.getString())) {
			((ImageView) findViewById(areaBet[0]))
					.setImageResource(R.drawable.apostar_wofa_53);
			findViewById(areaBet[0])
					.setVisibility(View.VISIBLE);
		} else if (abilityId == Integer
				.valueOf(HTTPValues.VAL_IN_SKILL_RIGHT_FOOT
						.getString())) {
			((ImageView) findViewById(areaBet[1]))
					.setImageResource(R.drawable.apostar_wofa_54);
			findViewById(areaBet[1])
					.setVisibility(View.VISIBLE);
		} else if (abilityId == Integer
				.valueOf(HTTPValues.VAL_IN_SKILL_LEFT_FOOT
						.getString())) {
			((ImageView) findViewById(areaBet[2]))
					.setImageResource(R.drawable.apostar_wofa_55);
			findViewById(areaBet[2])
					.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns true when any goal in the zone has the same ability as the bet, stopping at the
	 * first match. With goals {"3":[goal with ability 2]}, a bet with ability 2 matches in zone 3
	 * but not in zone 4, where getJSONArray throws and the catch returns false.
	 */
	private boolean hitGoal(JSONObject jsonBet, int zone){
		boolean match = false;
		try {
			JSONArray arrayGoalZone = goals.getJSONArray(String.valueOf(zone));
			int length = arrayGoalZone.length();
			int i = 0;
			while(!match && i < length){
				int abilityId = arrayGoalZone.getJSONObject(i).getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());
				if(abilityId == jsonBet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString())){
					match = true;
				}
				i++;
			}
		} catch (JSONException e) {
			System.out.println("Exception Expected, no goals for the zone read");
			match = false;
		}
		
		return match;
	}
	
	/**
	 * Maps zones 1 to 7 to their three token view ids; any other zone gives null, which callers
	 * index directly, so they must pass 1 to 7 as jsonBetToUI does.
	 */
	private int[] returnAreaOfBet(int zone){
		int[] betArea;
		switch (zone) {
		case 1:
			betArea = tokensArea1;
			break;
		case 2:
			betArea = tokensArea2;
			break;
		case 3:
			betArea = tokensArea3;
			break;
		case 4:
			betArea = tokensArea4;
			break;
		case 5:
			betArea = tokensArea5;
			break;
		case 6:
			betArea = tokensArea6;
			break;
		case 7:
			betArea = tokensArea7;
			break;
		default:
			betArea = null;
			break;
		}
		return betArea;
	}

	/**
	 * Method that based on the parameters paints the bet in the UI
	 * 
	 * @param zone
	 *            , zone of the field from 1 to 7
	 * @param zoneBet
	 *            , jsonArray with all the bets for that zone
	 * @throws JSONException
	 */
	private void zoneBetReadandDrawUI(int zone, JSONArray zoneBet)
			throws JSONException {
		int lengthArray = zoneBet.length();
		for (int j = 0; j < lengthArray; j++) {
			// getInt and getBoolean throw when a bet lacks its ability or super-goal flag, and the
			// exception stops painting of this and all later zones.
			JSONObject jsonBet = zoneBet.getJSONObject(j);
			int abilityId = jsonBet
					.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());
			boolean isSuperGoal = jsonBet
					.getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
							.getString());

			int areaBet [] = returnAreaOfBet(zone);
			
			// Each ability slot follows one pattern: show the view, tag it with the bet object,
			// then choose one of four images by super-goal flag and by whether hitGoal finds a
			// matching goal.
			if (abilityId == Integer.valueOf(HTTPValues.VAL_IN_SKILL_HEAD
					.getString())) {
				findViewById(areaBet[0])
						.setVisibility(View.VISIBLE);
				findViewById(areaBet[0]).setTag(jsonBet);
				if (!isSuperGoal) {
					if(hitGoal(jsonBet, zone))
						((ImageView) findViewById(areaBet[0]))
							.setImageResource(R.drawable.apostar_wofa_29);
					else
						((ImageView) findViewById(areaBet[0]))
						.setImageResource(R.drawable.apostar_wofa_38);
				} else {
					if(hitGoal(jsonBet, zone))
						((ImageView) findViewById(areaBet[0]))
							.setImageResource(R.drawable.apostar_wofa_50);
					else
						((ImageView) findViewById(areaBet[0]))
						.setImageResource(R.drawable.apostar_wofa_44);
				}
			} else if (abilityId == Integer
					.valueOf(HTTPValues.VAL_IN_SKILL_RIGHT_FOOT
							.getString())) {
				// Same pattern for the right-foot slot, index 1 of the zone array.
				findViewById(
						areaBet[1])
						.setVisibility(View.VISIBLE);
				findViewById(areaBet[1]).setTag(jsonBet);
				if (!isSuperGoal) {
					if(hitGoal(jsonBet, zone))
						((ImageView) findViewById(areaBet[1]))
							.setImageResource(R.drawable.apostar_wofa_30);
					else
						((ImageView) findViewById(areaBet[1]))
						.setImageResource(R.drawable.apostar_wofa_39);
				} else {
					if(hitGoal(jsonBet, zone))
						((ImageView) findViewById(areaBet[1]))
							.setImageResource(R.drawable.apostar_wofa_51);
					else
						((ImageView) findViewById(areaBet[1]))
						.setImageResource(R.drawable.apostar_wofa_45);
				}
			} else if (abilityId == Integer
					.valueOf(HTTPValues.VAL_IN_SKILL_LEFT_FOOT
							.getString())) {
				// Same pattern for the left-foot slot, index 2.
				findViewById(areaBet[2])
						.setVisibility(View.VISIBLE);
				findViewById(areaBet[2]).setTag(jsonBet);
				if (!isSuperGoal) {
					if(hitGoal(jsonBet, zone))
						((ImageView) findViewById(areaBet[2]))
							.setImageResource(R.drawable.apostar_wofa_31);
					else
						((ImageView) findViewById(areaBet[2]))
						.setImageResource(R.drawable.apostar_wofa_40);
				} else {
					if(hitGoal(jsonBet, zone))
						((ImageView) findViewById(areaBet[2]))
							.setImageResource(R.drawable.apostar_wofa_52);
					else
						((ImageView) findViewById(areaBet[2]))
						.setImageResource(R.drawable.apostar_wofa_46);
				}
			}

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View sizes are known only after layout, so placement and the first paint happen here
		// rather than in onCreate.
		if (hasFocus && !alreadyTokensLocated) {
			alreadyTokensLocated = true;
			// The cast avoids integer division: a 1000-pixel bitmap in an 800-pixel view gives
			// 1.25 rather than 1.
			xScale =  (float)getBitmapField().getWidth() / findViewById(R.id.img_field_on_course).getWidth();
			yScale =  (float)getBitmapField().getHeight() / findViewById(R.id.img_field_on_course).getHeight();
			// getX and getY give the field view's position inside its parent, used as the origin.
			Xzero = findViewById(R.id.img_field_on_course).getX();
			Yzero = findViewById(R.id.img_field_on_course).getY();
			// The root layout, the field view and all 21 token ids go to calculateTokensInUI in
			// one call.
			GeneralUtilitiesWOFA.calculateTokensInUI(findViewById(R.id.layout_activity_game_course), (ImageView) findViewById(R.id.img_field_on_course), arrayTokens);
			// Needs the measured view sizes, so it must run after layout.
			loadImagesInScreen();
			try {
				// The first paint uses the bets from the intent; later paints use refreshUIBet's
				// server data.
				jsonBetToUI(betFromServer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private Bitmap getBitmapField(){
		if(bitmapField == null){
			// The cast needs the field view to hold a BitmapDrawable; the result is cached for
			// later calls.
			bitmapField = (((BitmapDrawable)((ImageView) findViewById(R.id.img_field_on_course)).getDrawable()).getBitmap());
		}
		return bitmapField;
	}

	/**
	 * Method that asks the server to place the five minutes double bet for the
	 * selected player
	 */
	private void checkBetFiveMinutesAvaliable() {
		SetFiveMinutesBetTask task = new SetFiveMinutesBetTask(this,
				HTTPValues.SERVICE_SET_FIVE_MINUTES_BET);
		// The parameters are user id, token, player id and the game id from the player's next-game
		// object, whereas callGetGameStatus takes the game id from game.
		task.execute(new String[] {
				userId,
				userToken,
				playerSelected
						.optString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()),
				playerSelected
						.optJSONObject(
								HTTPValues.VAR_IN_JSON_NEXT_GAME.getString())
						.optString(HTTPValues.VAR_IN_JSON_GAME_ID.getString()) });
	}

	/**
	 * Method that checks if the user has enough tokens for the double bet and,
	 * if so, shows the confirmation dialog
	 */
	private void validateTokensForDoubleBet() {

		// The check is inclusive: if the cost were 50, a balance of 50 would pass and 49 would
		// not; a failing check shows nothing.
		if (tokens >= GeneralValues.VALUE_DOUBLE_BET_COINS.getInteger()) {
			// If the user has enough money to place the double bet
			doubleBetDialog = new ConfirmDoubleBetDialog();
			doubleBetDialog.show(getFragmentManager(), "confirm_double");
		}
	}

	/**
	 * Method that shows and starts the variable animation of the time the user
	 * have to place his bet
	 * 
	 * @param timeLeft
	 * 
	 */
	private void startCountDownBet(final int timeLeft) {

		// Fading in the clock layout also makes the clock text visible through onAnimationStart.
		findViewById(R.id.layout_countdown_clock).startAnimation(
				animAppearTimer);

		// Ticks once per second and shows the remaining time as m:ss.
		countDownBet = new CountDownTimer(timeLeft, 1000) {

			public void onTick(long millisUntilFinished) {
				// For 125000 ms left, seconds is 125 % 60 = 5 and minutes is 2, so the text is
				// "2:05"; minutes wrap at 60.
				seconds = (int) (millisUntilFinished / 1000) % 60;
				minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
				if (seconds < 10) {
					((TextView) findViewById(R.id.text_countdown_clock))
							.setText(String.valueOf(minutes + ":0" + seconds));
				} else {
					((TextView) findViewById(R.id.text_countdown_clock))
							.setText(String.valueOf(minutes + ":" + seconds));
				}
			}

			// The fade-out that starts here ends in onAnimationEnd, which brings the bottom panel
			// back.
			public void onFinish() {
				((TextView) findViewById(R.id.text_countdown_clock))
						.setText("0:00");
				// Hide the clock timer
				findViewById(R.id.layout_countdown_clock).startAnimation(
						animDisappearTimer);
			}
		}.start();
	}

	/**
	 * Loads the player picture and both team shields into the UI
	 */
	private void loadImagesInScreen() {
		// Sizes are read here because this runs only after layout, from onWindowFocusChanged.
		dimImagePlayer = new int[2];
		dimImagePlayer[0] = findViewById(R.id.img_player_game_course)
				.getWidth();
		dimImagePlayer[1] = findViewById(R.id.img_player_game_course)
				.getHeight();

		dimImageShield1 = new int[2];
		dimImageShield1[0] = findViewById(R.id.img_team_game_course_1)
				.getWidth();
		dimImageShield1[1] = findViewById(R.id.img_team_game_course_1)
				.getHeight();

		dimImageShield2 = new int[2];
		dimImageShield2[0] = findViewById(R.id.img_team_game_course_2)
				.getWidth();
		dimImageShield2[1] = findViewById(R.id.img_team_game_course_2)
				.getHeight();

		// A missing photo or shield key throws, skipping every image load after it.
		try {
			String urlPlayerPic = playerSelected.getJSONObject(
					HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString()).getString(
					HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL.getString());
			// Each view is tagged with its URL before the load, and the URL is passed both as the
			// source and as an argument to searchForImageUI.
			findViewById(R.id.img_player_game_course).setTag(urlPlayerPic);

			GeneralUtilitiesWOFA.searchForImageUI(urlPlayerPic,
					(ImageView) findViewById(R.id.img_player_game_course),
					urlPlayerPic, GeneralEnums.FIT, dimImagePlayer);

			String urlImageShield1 = game.getJSONObject(
					HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO.getString())
					.getString(
							HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());
			findViewById(R.id.img_team_game_course_1).setTag(urlImageShield1);
			GeneralUtilitiesWOFA
					.searchForImageUI(
							urlImageShield1,
							(ImageView) findViewById(R.id.img_team_game_course_1),
							urlImageShield1, GeneralEnums.FIT, dimImageShield1);

			String urlImageShield2 = game.getJSONObject(
					HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO.getString())
					.getString(
							HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());

			findViewById(R.id.img_team_game_course_2).setTag(urlImageShield2);
			GeneralUtilitiesWOFA
					.searchForImageUI(
							urlImageShield2,
							(ImageView) findViewById(R.id.img_team_game_course_2),
							urlImageShield2, GeneralEnums.FIT, dimImageShield2);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method that requests the game status to refresh the ui. Called on resume
	 * and when a notification arrives
	 */
	private void callGetGameStatus() {
		// The loading overlay is shown here and hidden by refreshUIBet.
		findViewById(R.id.layout_loading_game_in_course).setVisibility(
				View.VISIBLE);
		GetGameStatusTask task = new GetGameStatusTask(this,
				HTTPValues.SERVICE_GET_GAME_STATUS);
		task.setDialogActivate(false);
		// The parameters are user id, token, player id and the id of the current game.
		task.execute(new String[] {
				userId,
				userToken,
				playerSelected.optString(HTTPValues.VAR_IN_JSON_PLAYER_ID
						.getString()),
				game.optString(HTTPValues.VAR_IN_JSON_GAME_ID.getString()) });
	}

	/**
	 * Method that assign the new token value and starts the countdown for the
	 * new bet
	 */
	private void startFiveMinutesDoubleBet() {
		// Resets timeCount, since a resumed bet may have left it at the server's remaining time.
		timeCount = GeneralValues.TIME_DOUBLE_BET_COUNT.getInteger();
		// The countdown starts in onAnimationEnd once this hide finishes; the deduction below is
		// local until the next status refresh replaces it with the server's balance.
		findViewById(R.id.layout_bottom_detail_game_course).startAnimation(
				animBottomHide);
		// Substract the amount of the double bet from the actual Tokens
		tokens -= GeneralValues.VALUE_DOUBLE_BET_COINS.getInteger();
		((TextView) findViewById(R.id.text_tokens_avaliable)).setText(String
				.valueOf(tokens));
	}

	/**
	 * Method that refreshes the ui of the view with the game status returned
	 * by the server
	 * 
	 * @param response
	 */
	private void refreshUIBet(JSONObject response) {
		// The overlay is hidden before parsing, so a parse failure does not leave it on screen.
		findViewById(R.id.layout_loading_game_in_course).setVisibility(
				View.INVISIBLE);
		try {
			// The new user object is also stored on the application object.
			user = response
					.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());
			((ApplicationWOFA) getApplicationContext()).setUserObject(user);
			tokens = user.getInt(HTTPValues.VAR_IN_JSON_MONEY.getString());
			// goals must be replaced before jsonBetToUI, because hitGoal reads the field.
			goals = response.getJSONObject(HTTPValues.VAR_IN_JSON_GOAL_FROM_GAME	.getString());
			game = response.getJSONObject(HTTPValues.VAR_IN_JSON_GAME_INFO
					.getString());
			((TextView) findViewById(R.id.text_tokens_avaliable)).setText(String
					.valueOf(tokens));
			((TextView) findViewById(R.id.text_score_team_1))
					.setText(game
							.optJSONObject(
									HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO
											.getString())
							.optString(
									HTTPValues.VAR_IN_JSON_SCORE.getString()));
			((TextView) findViewById(R.id.text_score_team_2))
					.setText(game
							.optJSONObject(
									HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO
											.getString())
							.optString(
									HTTPValues.VAR_IN_JSON_SCORE.getString()));
			// jsonBetToUI only shows views and sets their images, so views painted by earlier
			// refreshes stay visible.
			betFromServer = response.optJSONObject(HTTPValues.VAR_IN_JSON_GOAL_BETS.getString());
			jsonBetToUI(betFromServer);

		} catch (JSONException e) {
			System.out
					.println("Exception catch in taskSucess of gameInCourse Refresh UI");
			e.printStackTrace();
		}
	}

	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {
		// Routes each finished task by service: a placed double bet starts the countdown sequence,
		// and a status reply repaints the screen.
		switch (serviceURL) {
		case SERVICE_SET_FIVE_MINUTES_BET:
			startFiveMinutesDoubleBet();
			break;
		case SERVICE_GET_GAME_STATUS:
			refreshUIBet((JSONObject) response);
			break;
		default:
			break;
		}

	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {
		// A refused bet leaves the tokens, the bottom panel and the clock as they were.
		switch (serviceURL) {
		case SERVICE_SET_FIVE_MINUTES_BET:
			// A refused bet leaves the tokens, the bottom panel and the button as they were.
			break;
		default:
			break;
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		// Once the panel has reappeared, nothing more is needed.
		if (animation == animBottomAppear) {

		} else if (animation == animBottomHide) {
			// The panel is now hidden, so the countdown starts with the current timeCount.
			startCountDownBet(timeCount);
		} else if (animation == animDisappearTimer) {
			// A resumed bet hid the panel itself in onCreate, so it is shown again here.
			findViewById(R.id.layout_bottom_detail_game_course).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_bottom_detail_game_course).startAnimation(
					animBottomAppear);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		// The clock text becomes visible as soon as its fade-in begins.
		if (animation == animAppearTimer) {
			findViewById(R.id.text_countdown_clock).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the two views registered in onCreate are
		// handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back_game_course:
			finish();
			break;
		case R.id.confirm_bet_game_in_course:
			// The dialog opens only when the balance covers the double-bet cost.
			validateTokensForDoubleBet();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCancelBetDouble() {
		// Cancelling only closes the dialog; no request is sent.
		doubleBetDialog.dismiss();
	}

	@Override
	public void onConfirmBetDouble() {
		doubleBetDialog.dismiss();
		// Tokens are deducted only when the server confirms, through taskSucess.
		checkBetFiveMinutesAvaliable();
	}

	@Override
	public void showGoalBetNotification() {
		super.showGoalBetNotification();
		// A goal-bet notification also triggers a status refresh.
		callGetGameStatus();
	}

	@Override
	public void showCustomNotificationBar() {
		super.showCustomNotificationBar();
		// A custom notification also triggers a status refresh.
		callGetGameStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the first status request and its loading overlay
		// come at startup.
		callGetGameStatus();
		vunglePub.onResume();
	}
}
