/*
 * Shows the result of a finished match for one selected player: both scores, the amount won, a
 * pager of win reports, and a field image with a token for each goal and each bet. onCreate parses
 * every JSON payload from the launching intent and fills the text views. The field work waits for
 * onWindowFocusChanged, because view sizes are known only after layout. On the first focus gain it
 * computes the field scale, positions the 21 token views, loads the player and shield images, then
 * walks zones 1 to 7. In each zone it draws goals first and bets over them. A bet's image depends
 * on its ability, its super-goal flag and whether a goal with that ability fell in the same zone.
 */
package com.miviza.wofa.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.adapter.MatchResultsAdapter;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.TutorialDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.vungle.publisher.VunglePub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastGameActivity extends WOFAActivity implements View.OnClickListener, SlidingDrawer.OnDrawerOpenListener
{

	/**
	 * Keyed by zone numbers "1" to "7", each holding an array of bet objects with an ability id
	 * and a super-goal flag; jsonBetToUI reads it.
	 */
	private JSONObject betFromServer;
	private JSONObject playerSelected;
	private JSONObject user;
	private JSONObject game;
	private JSONObject gameWinReports;
	/**
	 * Uses the same zone-number keys as the bet, each holding an array of goal objects carrying an
	 * ability id.
	 */
	private JSONObject goals;
	private String totalWon;
	private JSONArray winReports;

	/**
	 * Created on the first showHelp call and reused after that; onBackPressed checks its
	 * visibility.
	 */
	TutorialDialog tutorial;

	/**
	 * Each zone's three token view ids are in the order head, right foot, left foot; indexes 0, 1
	 * and 2 are the slots the drawing methods pick for each ability.
	 */
	private int[] tokensArea1 =
		{	R.id.img_token_last_game_head_1,
			R.id.img_token_last_game_right_1,
			R.id.img_token_last_game_left_1
		};

		private int[] tokensArea2 =
		{	R.id.img_token_last_game_head_2,
			R.id.img_token_last_game_right_2,
			R.id.img_token_last_game_left_2
		};
		private int[] tokensArea3 =
		{	R.id.img_token_last_game_head_3,
			R.id.img_token_last_game_right_3,
			R.id.img_token_last_game_left_3
		};
		private int[] tokensArea4 =
		{	R.id.img_token_last_game_head_4,
			R.id.img_token_last_game_right_4,
			R.id.img_token_last_game_left_4
		};

		private int[] tokensArea5 =
		{	R.id.img_token_last_game_head_5,
			R.id.img_token_last_game_right_5,
			R.id.img_token_last_game_left_5
		};

		private int[] tokensArea6 =
		{	R.id.img_token_last_game_head_6,
			R.id.img_token_last_game_right_6,
			R.id.img_token_last_game_left_6
		};

		private int[] tokensArea7 =
		{	R.id.img_token_last_game_head_7,
			R.id.img_token_last_game_right_7,
			R.id.img_token_last_game_left_7
		};
		/**
		 * All 21 token ids, flattened in zone order, for the single positioning call in
		 * onWindowFocusChanged.
		 */
		private int[]  arrayTokens =
			{
				tokensArea1 [0],
				tokensArea1 [1],
				tokensArea1 [2],
				tokensArea2[0],
				tokensArea2[1],
				tokensArea2[2],
				tokensArea3[0],
				tokensArea3[1],
				tokensArea3[2],
				tokensArea4[0],
				tokensArea4[1],
				tokensArea4[2],
				tokensArea5[0],
				tokensArea5[1],
				tokensArea5[2],
				tokensArea6[0],
				tokensArea6[1],
				tokensArea6[2],
				tokensArea7[0],
				tokensArea7[1],
				tokensArea7[2],
			};

		private Bitmap bitmapField = null;
		/**
		 * Focus can be gained many times, for example after a dialog closes; this flag limits
		 * token placement and drawing to the first gain.
		 */
		private boolean alreadyTokensLocated=false;
		private int[] dimImagePlayer= null;


		private int[] dimImageShield1= null;
		private int[] dimImageShield2= null;
		/**
		 * Bitmap pixels per view pixel: a field bitmap 1000 px wide shown in a 500 px view gives
		 * an xScale of 2.0.
		 */
		float xScale;
		float yScale;
		float Xzero;
		float Yzero;

		/**
		 * Process-wide ad SDK instance; the activity forwards its pause and resume to it.
		 */
		final VunglePub vunglePub = VunglePub.getInstance();

		@Override
		protected void onPause () {
		    super.onPause();
		    vunglePub.onPause ();
		}

		@Override
		protected void onResume () {

			// The flag is written right after the help is shown, so the tutorial appears only on
			// the first resume that finds it unset; apply() saves it asynchronously.
			SharedPreferences prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), MODE_PRIVATE);
			if (!prefs
					.getBoolean(GeneralEnums.HELP_LAST_MATCH_DISPLAYED.toString(), false))
			{
				showHelp();
				prefs.edit()
						.putBoolean(GeneralEnums.HELP_LAST_MATCH_DISPLAYED.toString(),
								true).apply();

			}

		    super.onResume();
		    vunglePub.onResume ();
		}

		/**
		 * The dialog is added to the help container with a back-stack entry, so Back can pop it.
		 * Any exception is caught and ignored, and the screen then carries on without help.
		 */
		private void showHelp() {
			try
			{

				if (tutorial == null)
				{
					tutorial = new TutorialDialog();
					tutorial.setHelpType(GeneralEnums.HELP_LAST_MATCH_DISPLAYED);
				}
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.flip_in_dialog, R.anim.flip_out_dialog, R.anim.flip_in_dialog, R.anim.flip_out_dialog)
						.add(R.id.help, tutorial).addToBackStack(null).commit();
			}
			catch (Exception e)
			{
			}
		}


		/**
		 * While the tutorial is visible, Back does nothing until hasSeenAllHelp() reports true;
		 * with no visible tutorial it behaves normally.
		 */
		@Override
		public void onBackPressed()
		{
			if (tutorial != null && tutorial.isVisible())
			{
				if (tutorial.hasSeenAllHelp())
				{
					super.onBackPressed();
				}
			}
			else
			{
				super.onBackPressed();
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized before the layout is inflated.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_last_game);



		try
		{
			// A malformed payload in any of these extras throws JSONException, which finishes the
			// activity.
			playerSelected =new JSONObject(getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_PLAYER_SELECTED.toString()));
			user  =new JSONObject(getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString()));
			game  =new JSONObject(getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString()));
			winReports  =new JSONArray(getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS.toString()));
			gameWinReports  =new JSONObject(getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS_GAME.toString()));
			totalWon = getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS_TOTAL_GAME.toString());
			// The total may arrive as a string extra or as an int extra; the int read defaults to
			// 0 when neither is present.
			if (totalWon == null)
			{
				totalWon = String.valueOf(getIntent().getIntExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS_TOTAL_GAME.toString(), 0));
			}
			goals = new JSONObject(getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_GOALS.toString()));
			betFromServer = new JSONObject(getIntent().getStringExtra(GeneralEnums.EXTRA_JSON_BET.toString()));
			String playerName = playerSelected.getString(HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString());

			System.out.println(playerSelected.toString());
			// Spaces become line breaks so each word of the name sits on its own line; the pager
			// adapter gets this same broken-up name.
			playerName = playerName.replace(" ", "\n");
			((TextView)findViewById(R.id.text_name_player_game_last)).setText(playerName);
			((TextView)findViewById(R.id.text_score_team_1)).setText(game.optJSONObject(HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO.getString()).optString(HTTPValues.VAR_IN_JSON_SCORE.getString()));
			((TextView)findViewById(R.id.text_score_team_2)).setText(game.optJSONObject(HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO.getString()).optString(HTTPValues.VAR_IN_JSON_SCORE.getString()));
			((TextView)findViewById(R.id.text_handle_results_money)).setText(" "+totalWon);

			((ViewPager)findViewById(R.id.pager_goals)).setAdapter(new MatchResultsAdapter(winReports, gameWinReports, this, playerName));
			findViewById(R.id.img_back_game_last).setOnClickListener(this);
			((SlidingDrawer)findViewById(R.id.sliding_results)).setOnDrawerOpenListener(this);

		}
		catch (JSONException e)
		{
			// finish() does not return from onCreate, so the setup below still runs after a parse
			// failure.
			finish();
			e.printStackTrace();
		}



		activateListenNotifications(true);
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getApplication()).getCustomTypeface(),  (ViewGroup)findViewById(R.id.layout_activity_last_game));
		// A second tracker, built from its own tracking-id resource, serves this screen's screen
		// view and drawer events.
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.newTracker(getString(R.string.track_id));
		mGaTracker.enableAdvertisingIdCollection(true);
	}

	/**
	 * A screen view is sent each time the activity starts, including returns from the background.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if(getmGaTracker() != null)
		{
			getmGaTracker().setScreenName("LastGame Screen");
			getmGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	

	/**
	 * Empty: responses are not handled on this screen.
	 */
	@Override
	public void taskSucess(HTTPValues serviceURL, Object response)
	{

		
	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode)
	{

		
	}

	/**
	 * Maps zone 1 to 7 to its token id triple; any other zone yields null.
	 */
	private int[] returnAreaOfBet(int zone)
	{
		switch (zone)
		{
		case 1:
			return tokensArea1;
		case 2:
			return tokensArea2;
		case 3:
			return tokensArea3;
		case 4:
			return tokensArea4;
		case 5:
			return tokensArea5;
		case 6:
			return tokensArea6;
		case 7:
			return tokensArea7;
		}
		return null;
	}

	/**
	 * Zones are walked in order 1 to 7 with string keys. Goals are drawn before bets, so a bet on
	 * the same slot overwrites the goal image: if zone 3 has a head goal and a head bet, the bet
	 * image is what remains. A zone missing from either object is skipped, because optJSONArray
	 * returns null.
	 */
	private void jsonBetToUI(JSONObject jsonBet) throws JSONException
	{

		JSONArray zoneBet = null;
		for (int i = 1; i <= 7; i++)
		{

			zoneBet = jsonBet.optJSONArray(String.valueOf(i));
			

			JSONArray array = goals.optJSONArray(String.valueOf(i));
			if (array != null)
			{
				int lengthArray = array.length();
				for (int j = 0; j < lengthArray; j++)
				{
					drawGoalWithoutBet(array.getJSONObject(j), i);
				}
			}
			if (zoneBet != null)
			{
				zoneBetReadAndDrawUI(i, zoneBet);
			}
		}
	}

	/**
	 * Matches the goal's ability against the numeric head, right-foot and left-foot constants; any
	 * other ability id draws nothing.
	 */
	private void drawGoalWithoutBet(JSONObject goal, int zone)
	{
		int[] areaBet = returnAreaOfBet(zone);

		int abilityId = goal.optInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());

		if (abilityId == Integer.valueOf(HTTPValues.VAL_IN_SKILL_HEAD.getString()))
		{
			((ImageView) findViewById(areaBet[0])).setImageResource(R.drawable.apostar_wofa_53);
			findViewById(areaBet[0]).setVisibility(View.VISIBLE);
		}
		else if (abilityId == Integer
				.valueOf(HTTPValues.VAL_IN_SKILL_RIGHT_FOOT.getString()))
		{
			((ImageView) findViewById(areaBet[1])).setImageResource(R.drawable.apostar_wofa_54);
			findViewById(areaBet[1]).setVisibility(View.VISIBLE);
		}
		else if (abilityId == Integer.valueOf(HTTPValues.VAL_IN_SKILL_LEFT_FOOT.getString()))
		{
			((ImageView) findViewById(areaBet[2])).setImageResource(R.drawable.apostar_wofa_55);
			findViewById(areaBet[2]).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when any goal in the zone has the bet's ability id; the loop stops at the first
	 * match. Example: goals {"2":[{ability 1}]} with a head bet of ability 1 in zone 2 gives true.
	 * A zone with no goals makes getJSONArray throw, and that case returns false.
	 */
	private boolean hitGoal(JSONObject jsonBet, int zone)
	{

		boolean match = false;
		try
		{
			JSONArray arrayGoalZone = goals.getJSONArray(String.valueOf(zone));
			int lenghtArrayGoals = arrayGoalZone.length();
			int abilityId;
			for (int i = 0; !match && i < lenghtArrayGoals; i++)
			{
				abilityId = arrayGoalZone.getJSONObject(i).getInt(
						HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());
				if (abilityId == jsonBet
						.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString()))
				{
					match = true;
				}
			}

		}
		catch (JSONException e)
		{

			System.out.println("Exception Expected, no goals for the zone readed");
			return false;
		}
		return match;
	}

	/**
	 * Each bet makes its slot visible and keeps the bet object as the view's tag. It then picks
	 * one of four images: hit, miss, super-goal hit or super-goal miss. The super-goal field is
	 * read with getBoolean, so a bet without it throws JSONException out to the caller. Two bets
	 * with the same ability in one zone land on the same slot, and the later one wins.
	 */
	private void zoneBetReadAndDrawUI(int zone, JSONArray zoneBet)
			throws JSONException
	{

		int lengthArray = zoneBet.length();
		JSONObject jsonBet;

		for (int i = 0; i < lengthArray; i++)
		{
			jsonBet = zoneBet.getJSONObject(i);

			int abilityId = jsonBet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());
			boolean isSuperGoal = jsonBet.getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
					.getString());

			int[] areaBet = returnAreaOfBet(zone);
			if (abilityId == Integer.valueOf(HTTPValues.VAL_IN_SKILL_HEAD.getString()))
			{
				findViewById(areaBet[0]).setVisibility(View.VISIBLE);
				findViewById(areaBet[0]).setTag(jsonBet);
				if (!isSuperGoal)
				{

					if (hitGoal(jsonBet, zone))
					{
						((ImageView) findViewById(areaBet[0])).setImageResource(R.drawable.apostar_wofa_29);
					}
					else
					{
						((ImageView) findViewById(areaBet[0])).setImageResource(R.drawable.apostar_wofa_38);
					}
				}
				else
				{
					if (hitGoal(jsonBet, zone))
					{
						((ImageView) findViewById(areaBet[0])).setImageResource(R.drawable.apostar_wofa_50);
					}
					else
					{
						((ImageView) findViewById(areaBet[0])).setImageResource(R.drawable.apostar_wofa_44);
					}
				}
			}
			else if (abilityId == Integer.valueOf(HTTPValues.VAL_IN_SKILL_RIGHT_FOOT
					.getString()))
			{
				findViewById(areaBet[1]).setVisibility(View.VISIBLE);
				findViewById(areaBet[1]).setTag(jsonBet);
				if (!isSuperGoal)
				{

					if (hitGoal(jsonBet, zone))
					{
						((ImageView) findViewById(areaBet[1])).setImageResource(R.drawable.apostar_wofa_30);
					}
					else
					{
						((ImageView) findViewById(areaBet[1])).setImageResource(R.drawable.apostar_wofa_39);
					}
				}
				else
				{
					if (hitGoal(jsonBet, zone))
					{
						((ImageView) findViewById(areaBet[1])).setImageResource(R.drawable.apostar_wofa_51);
					}
					else
					{
						((ImageView) findViewById(areaBet[1])).setImageResource(R.drawable.apostar_wofa_45);
					}
				}
			}
			else if (abilityId == Integer.valueOf(HTTPValues.VAL_IN_SKILL_LEFT_FOOT
					.getString()))
			{
				findViewById(areaBet[2]).setVisibility(View.VISIBLE);
				findViewById(areaBet[2]).setTag(jsonBet);
				if (!isSuperGoal)
				{

					if (hitGoal(jsonBet, zone))
					{
						((ImageView) findViewById(areaBet[2])).setImageResource(R.drawable.apostar_wofa_31);
					}
					else
					{
						((ImageView) findViewById(areaBet[2])).setImageResource(R.drawable.apostar_wofa_40);
					}
				}
				else
				{
					if (hitGoal(jsonBet, zone))
					{
						((ImageView) findViewById(areaBet[2])).setImageResource(R.drawable.apostar_wofa_52);
					}
					else
					{
						((ImageView) findViewById(areaBet[2])).setImageResource(R.drawable.apostar_wofa_46);
					}
				}
			}
		}
	}
	
	
	

	
	/**
	 * Places the bet tokens and images the first time the window gains focus.
	 */
	@Override
	  public void onWindowFocusChanged(boolean hasFocus) 
	  {
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus && !alreadyTokensLocated) 
	    {
	    	alreadyTokensLocated=true;
	    	//Now we get the x and y factor of scale for the field image.
	    	xScale = (float) getBitmapField().getWidth() / findViewById(R.id.img_field_last_game).getWidth();
	    	yScale = (float) getBitmapField().getHeight() / findViewById(R.id.img_field_last_game).getHeight();
	    	
	    	Xzero = findViewById(R.id.img_field_last_game).getX();
	    	Yzero = findViewById(R.id.img_field_last_game).getY();
			// Tokens must be positioned before the steps below, which only change their images,
			// tags and visibility.
			GeneralUtilitiesWOFA.calculateTokensInUI(findViewById(R.id.layout_activity_last_game), (ImageView)findViewById(R.id.img_field_last_game), arrayTokens);
			//Load the images once the tokens are placed
			loadImagesInScreen();
			
			try 
			{
				// A JSON error here is only logged; tokens already drawn for earlier zones stay on
				// screen.
				jsonBetToUI(betFromServer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	  }

	
	/**
	 * Get the bitmap field located in this activity.
	 */
	private Bitmap getBitmapField()
	{
		// Cached after the first read; the cast requires the field ImageView's drawable to be a
		// BitmapDrawable.
		if(bitmapField == null)
		{
		bitmapField = ((BitmapDrawable)((ImageView)findViewById(R.id.img_field_last_game)).getDrawable()).getBitmap();
		}
		return bitmapField;
	}

	
	private void loadImagesInScreen() 
	{
		// The measured view sizes are passed with FIT so each downloaded image is sized to its
		// view.
		dimImagePlayer = new int[2];
		dimImagePlayer[0] = findViewById(R.id.img_player_game_last).getWidth();
		dimImagePlayer[1] = findViewById(R.id.img_player_game_last).getHeight();
		dimImageShield1 = new int[2];
		dimImageShield1[0] = findViewById(R.id.img_team_game_last_1).getWidth();
		dimImageShield1[1] = findViewById(R.id.img_team_game_last_2).getHeight();
		dimImageShield2 = new int[2];
		dimImageShield2[0] = findViewById(R.id.img_team_game_last_1).getWidth();
		dimImageShield2[1] = findViewById(R.id.img_team_game_last_2).getHeight();
			
			try
			{
				//Get the player image
				String urlPlayerPic = playerSelected.getJSONObject(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString()).getString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL.getString());
				
				//Associate the URL to the imageView
				findViewById(R.id.img_player_game_last).setTag(urlPlayerPic);

								
				GeneralUtilitiesWOFA.searchForImageUI(urlPlayerPic,(ImageView) findViewById(R.id.img_player_game_last), 
						
						
						urlPlayerPic,GeneralEnums.FIT, dimImagePlayer);
				
				//Get the shield image from team 1
				String urlImageShield1 = game.getJSONObject(HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO.getString()).getString(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());
				//Associate the URL to the imageView
				findViewById(R.id.img_team_game_last_1).setTag(urlImageShield1);
				GeneralUtilitiesWOFA.searchForImageUI(urlImageShield1,(ImageView) findViewById(R.id.img_team_game_last_1), 
						
						
						urlImageShield1,GeneralEnums.FIT, dimImageShield1);
				
				//Get the shield image from team 2
				String urlImageShield2 = game.getJSONObject(HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO.getString()).getString(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());
				//Associate the URL to the imageView
				findViewById(R.id.img_team_game_last_2).setTag(urlImageShield2);
				GeneralUtilitiesWOFA.searchForImageUI(urlImageShield2,(ImageView) findViewById(R.id.img_team_game_last_2), 
						
						
						urlImageShield2,GeneralEnums.FIT, dimImageShield2);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}	
	}

	/**
	 * The superclass handles the click first; only the back image adds behaviour here.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.img_back_game_last:
			finish();
			break;
		}
	}

	/**
	 * An analytics event is sent every time the results drawer is opened.
	 */
	@Override
	public void onDrawerOpened() {
		if(getmGaTracker() != null)
		{
			getmGaTracker().send(new HitBuilders.EventBuilder()
					.setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_MATCH.getString())
					.setAction("button_press")
					.setLabel("Last Match detail Opened")
					.build());
		}
	}
}
