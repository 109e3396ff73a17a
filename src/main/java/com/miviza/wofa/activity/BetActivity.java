package com.miviza.wofa.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.asynctask.SendBetTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.CancelBetDialog;
import com.miviza.wofa.fragment.dialog.TutorialDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetActivity extends WOFAActivity implements View.OnClickListener,
		View.OnTouchListener, View.OnDragListener,
		CancelBetDialog.CancelDialogListener {
	private boolean alreadyTokensLocated = false;
	private JSONObject betFromServer;
	private Bitmap bitmapFieldColors = null;
	private CancelBetDialog cancelDialog;
	private TranslateAnimation animationBack;
	float Xzero;
	float Yzero;
	private JSONObject game;
	private String jsonBetStringFromServer;
	private JSONObject playerSelected, user;
	SharedPreferences prefs;
	private int tokens, supergoals;
	private String userId;

	private String userToken;
	float xScale;
	float yScale;
	TutorialDialog tutorial;
	private int[] dimImagePlayer = null;
    private int[] dimImageShield1 = null;
    private int[] dimImageShield2 = null;

	private Handler repeatUpdateHandler = new Handler();
	private boolean mAutoIncrement = false;
	private boolean mAutoDecrement = false;
	private int REP_DELAY = 150;

	private View betSelected;
    private View lastTokenAnimatedInField;

	GeneralEnums currentBetArea = GeneralEnums.AREA_BET_0;

	private Animation animStartTopBar, animBottomAppear, animBottomHide, animBottomHideToShow, animZoomInToken, animAppearToken, animFadeOutGlowField;

	// images values position for touch
	private int[] tokensArea1 = { R.id.img_token_head_1,
			R.id.img_token_right_1, R.id.img_token_left_1 };
	private int[] tokensArea2 = { R.id.img_token_head_2,
			R.id.img_token_right_2, R.id.img_token_left_2 };
	private int[] tokensArea3 = { R.id.img_token_head_3,
			R.id.img_token_right_3, R.id.img_token_left_3 };
	private int[] tokensArea4 = { R.id.img_token_head_4,
			R.id.img_token_right_4, R.id.img_token_left_4 };
	private int[] tokensArea5 = { R.id.img_token_head_5,
			R.id.img_token_right_5, R.id.img_token_left_5 };
	private int[] tokensArea6 = { R.id.img_token_head_6,
			R.id.img_token_right_6, R.id.img_token_left_6 };
	private int[] tokensArea7 = { R.id.img_token_head_7,
			R.id.img_token_right_7, R.id.img_token_left_7 };

	// array to save user bet
	private int[] arrayTokens = { tokensArea1[0], tokensArea1[1],
			tokensArea1[2], tokensArea2[0], tokensArea2[1], tokensArea2[2],
			tokensArea3[0], tokensArea3[1], tokensArea3[2], tokensArea4[0],
			tokensArea4[1], tokensArea4[2], tokensArea5[0], tokensArea5[1],
			tokensArea5[2], tokensArea6[0], tokensArea6[1], tokensArea6[2],
			tokensArea7[0], tokensArea7[1], tokensArea7[2] };

	/**
	 * Holds the view id of the selected field token, or 0 when none is selected. Most bet-editing
	 * methods do nothing when it is 0.
	 */
	private int lastTokenInFieldSelectedId = 0; // 0 -> none token selected in
												// zone
	private View imageFieldGlowSector = null;

	final VunglePub vunglePub = VunglePub.getInstance();

	@Override
	protected void onPause() {
		super.onPause();
		vunglePub.onPause();
	}

	/**
	 * Method called when the activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_bet);

		// configuramos el listener para el boton de atras
		findViewById(R.id.img_back_bet).setOnClickListener(this);

		// creamos una variable con el fichero de preferencias compartido
		prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(),
				Context.MODE_PRIVATE);
		userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
		userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");

		imageFieldGlowSector = new ImageView(this);
		animFadeOutGlowField = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		animFadeOutGlowField.setAnimationListener(this);

		// Defaults used only until the user JSON is read. If any extra fails to parse, the
		// activity finishes.
		tokens = 0;
		supergoals = 100;

		try {
			// se recogen los datos del jugador seleccionado y los movimientos
			// del usuario si tuviera hechos sobre este.
			playerSelected = new JSONObject(getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_PLAYER_SELECTED.toString()));
			user = new JSONObject(getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString()));
			game = new JSONObject(getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString()));
			// Spaces become line breaks so the player's name stacks in the header.
			String playerName = playerSelected.getString(
					HTTPValues.VAR_IN_JSON_PLAYER_NAME.getString()).replace(
					" ", "\n");

			// inicializamos los campos de la cabecera de apuesta
			((TextView) findViewById(R.id.text_name_player_bet))
					.setText(playerName);

			tokens = user.getInt(HTTPValues.VAR_IN_JSON_MONEY.getString());
			supergoals = user.getInt(HTTPValues.VAR_IN_JSON_SUPER_GOALS
					.getString());
			((TextView) findViewById(R.id.text_tokens_avaliable))
					.setText(String.valueOf(tokens));
			((TextView) findViewById(R.id.text_supergoals_avaliable))
					.setText(String.valueOf(supergoals));

			// objeto json con los movimientos del usuario para el jugador
			// seleccionado inicialmente.
			betFromServer = new JSONObject(getIntent().getStringExtra(
					GeneralEnums.EXTRA_JSON_BET.toString()));
			// A string snapshot of the last saved bet. The token tags hold the same JSONObjects
			// that betFromServer contains, so edits on the field change betFromServer itself. Only
			// this string keeps the saved state for goBack and for the redraw after a failed save.
			jsonBetStringFromServer = betFromServer.toString();

			// dibujo la apuesta obtenida en la UI
			jsonBetToUI(betFromServer);

		} catch (JSONException e) {
			// Any malformed extra closes the screen; the remaining setup in onCreate still runs
			// before it closes.
			finish();
			e.printStackTrace();
		}

		// Caragamos y configuramos las animaciones del top bar y bottom bar
		animStartTopBar = AnimationUtils.loadAnimation(this,
				R.anim.from_top_in);
		animStartTopBar.setAnimationListener(this);
		findViewById(R.id.layout_title_bet).startAnimation(animStartTopBar);

		// configuramos el tag de los botones mover del campo y los eventos tanto de tacto como de click
		findViewById(R.id.img_head_bet).setTag(GeneralEnums.DRAGGABLE_HEAD_GOAL);
		findViewById(R.id.img_right_bet).setTag(GeneralEnums.DRAGGABLE_RIGHT_GOAL);
		findViewById(R.id.img_left_bet).setTag(GeneralEnums.DRAGGABLE_LEFT_GOAL);

		findViewById(R.id.img_head_bet).setOnTouchListener(this);
		findViewById(R.id.img_left_bet).setOnTouchListener(this);
		findViewById(R.id.img_right_bet).setOnTouchListener(this);

		findViewById(R.id.img_head_bet).setOnClickListener(this);
		findViewById(R.id.img_left_bet).setOnClickListener(this);
		findViewById(R.id.img_right_bet).setOnClickListener(this);
		findViewById(R.id.img_delete_goal).setOnClickListener(this);
		findViewById(R.id.layout_out_click).setOnClickListener(this);
		findViewById(R.id.img_increase_bet).setOnClickListener(this);
		
		findViewById(R.id.img_increase_bet).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						mAutoIncrement = true;
						repeatUpdateHandler.post(new RptUpdater());
						// Returning true consumes the event, so the release adds no click of its
						// own. The touch listener below clears the flag on release or cancel to
						// end the repetition.
						return true;
					}
				});
		findViewById(R.id.img_increase_bet).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the button still receive its click and long-click
						// events.
						if ((event.getAction() == MotionEvent.ACTION_UP || event
								.getAction() == MotionEvent.ACTION_CANCEL)
								&& mAutoIncrement) {
							mAutoIncrement = false;
						}
						return false;
					}
				});
		findViewById(R.id.img_decrease_bet).setOnClickListener(this);
		findViewById(R.id.img_decrease_bet).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						mAutoDecrement = true;
						repeatUpdateHandler.post(new RptUpdater());
						return true;
					}
				});
		findViewById(R.id.img_decrease_bet).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if ((event.getAction() == MotionEvent.ACTION_UP || event
								.getAction() == MotionEvent.ACTION_CANCEL)
								&& mAutoDecrement) {
							mAutoDecrement = false;
						}
						return false;
					}
				});
		findViewById(R.id.layout_bottom_detail_bet).setOnClickListener(this);
		findViewById(R.id.img_confirm_bet).setOnClickListener(this);
		findViewById(R.id.img_help).setOnClickListener(this);
		findViewById(R.id.img_super_goal).setOnClickListener(this);

		findViewById(R.id.img_back_bet).setOnClickListener(this);

		// configuramos el evento onClick de los 21 tokens posibles del campo
		int lenght = arrayTokens.length;
		for (int i = 0; i < lenght; i++) {
			findViewById(arrayTokens[i]).setOnClickListener(this);
		}

		findViewById(R.id.layout_activity_bet)
				.setOnDragListener(this);

		// cargamos y configuramos las animaciones de la barra de detalle y la
		// aparicion del token de apuesta
		animZoomInToken = AnimationUtils.loadAnimation(this,
				R.anim.zoom_in_token_appear);
		animZoomInToken.setAnimationListener(this);
		animBottomAppear = AnimationUtils.loadAnimation(this,
				R.anim.from_bottom_appear);
		animBottomAppear.setAnimationListener(this);
		animBottomHide = AnimationUtils.loadAnimation(this,
				R.anim.from_bottom_hide);
		animBottomHide.setAnimationListener(this);
		animBottomHideToShow = AnimationUtils.loadAnimation(this,
				R.anim.from_bottom_hide);
		animBottomHideToShow.setAnimationListener(this);

		// configuramos la tipografia de la activity
		activateListenNotifications(true);
		GeneralUtilitiesWOFA
				.setTypeFace(
						((ApplicationWOFA) getApplication()).getCustomTypeface(),
						(ViewGroup) findViewById(R.id.layout_activity_bet));

        // variable para las google Analytics (su configuracion y el seguimiento)
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.newTracker(getString(R.string.track_id));
        // google analytics mobile tracking user stats
        mGaTracker.enableAdvertisingIdCollection(true);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // codigo que se ejecuta cuando la actividad entra en primer plano
        if(getmGaTracker() != null){
            getmGaTracker().setScreenName("Bet Screen");
            getmGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

	@Override
	protected void onResume() {
		// si no se ha mostrado nunca la ayuda se muestra en su version animada
		if (!prefs.getBoolean(GeneralEnums.HELP_BET_DISPLAYED.toString(), false)) {
			showHelp();
			prefs.edit().putBoolean(GeneralEnums.HELP_BET_DISPLAYED.toString(), true).apply();
		}

		super.onResume();
		vunglePub.onResume();
	}

	/**
	 * Method that draws the bet in the UI
	 */
	private void jsonBetToUI(JSONObject jsonBet) throws JSONException {
		// Zone keys are "1" to "7". Missing zones are skipped, and abilities other than head,
		// right or left are ignored when drawing.
		for (int i = 1; i <= 7; i++) {
			JSONArray zoneBet = jsonBet.optJSONArray(String.valueOf(i));
			if (zoneBet != null) {
				zoneBetReadandDrawUI(i, zoneBet);
			}
		}
	}

	/**
	 * Returns null for a zone outside 1–7; jsonBetToUI only ever passes 1–7.
	 */
	private int[] returnAreaOfBet(final int zone) {
		switch (zone) {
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
	 * Method that reads the bet of the specified zone and draw it in the UI of
	 * the field for that zone
	 * 
	 * @param zone
	 *            -> [1-7] 0->none
	 * @param zoneBet
	 *            ->JSONArray with all the bets for that zone
	 */
	private void zoneBetReadandDrawUI(final int zone, final JSONArray zoneBet)
			throws JSONException {
		int lengthArray = zoneBet.length();

		for (int i = 0; i < lengthArray; i++) {
			JSONObject jsonBet = zoneBet.getJSONObject(i);

			final int abilityId = jsonBet
					.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());
			final boolean isSuperGoal = jsonBet
					.getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
							.getString());

			int[] areaBet = returnAreaOfBet(zone);

			if (abilityId == Integer.valueOf(HTTPValues.VAL_IN_SKILL_HEAD
					.getString())) { // head
				findViewById(areaBet[0]).setVisibility(View.VISIBLE);
				// The tag keeps the bet's JSON object, which later edits change in place and
				// getBetFromZone collects for sending.
				findViewById(areaBet[0]).setTag(jsonBet);

				if (!isSuperGoal) {
					((ImageView) findViewById(areaBet[0]))
							.setImageResource(R.drawable.apostar_wofa_38);// cabeza_blanco
				} else {
					((ImageView) findViewById(areaBet[0]))
							.setImageResource(R.drawable.apostar_wofa_44);// cabeza_super_blanco
				}
			} else if (abilityId == Integer
					.valueOf(HTTPValues.VAL_IN_SKILL_RIGHT_FOOT.getString())) { // right
				findViewById(areaBet[1]).setVisibility(View.VISIBLE);
				findViewById(areaBet[1]).setTag(jsonBet);

				if (!isSuperGoal) {
					((ImageView) findViewById(areaBet[1]))
							.setImageResource(R.drawable.apostar_wofa_39);// derecha_blanco
				} else {
					((ImageView) findViewById(areaBet[1]))
							.setImageResource(R.drawable.apostar_wofa_45);// derecha_super_blanco
				}

			} else if (abilityId == Integer
					.valueOf(HTTPValues.VAL_IN_SKILL_LEFT_FOOT.getString())) { // left
				findViewById(areaBet[2]).setVisibility(View.VISIBLE);
				findViewById(areaBet[2]).setTag(jsonBet);

				if (!isSuperGoal) {
					((ImageView) findViewById(areaBet[2]))
							.setImageResource(R.drawable.apostar_wofa_40);// izquierda_blanco
				} else {
					((ImageView) findViewById(areaBet[2]))
							.setImageResource(R.drawable.apostar_wofa_46);// izquierda_super_blanco
				}
			}
		}
	}

	/**
	 * Method that updates the number of tokens and super goals
	 */
	private void updateUIWithResponse(JSONObject response) {
		try {
			user = response.getJSONObject(HTTPValues.VAR_IN_JSON_USER
					.getString());
			((ApplicationWOFA) getApplicationContext()).setUserObject(user);

			tokens = user.getInt(HTTPValues.VAR_IN_JSON_MONEY.getString());
			supergoals = user.getInt(HTTPValues.VAR_IN_JSON_SUPER_GOALS
					.getString());

			((TextView) findViewById(R.id.text_tokens_avaliable))
					.setText(String.valueOf(tokens));
			((TextView) findViewById(R.id.text_supergoals_avaliable))
					.setText(String.valueOf(supergoals));
		} catch (Exception e) {
			// Any failure reading the response closes the screen with an error toast.
			finish();
			Toast.makeText(getApplicationContext()
					.getApplicationContext(),
					getString(R.string.text_error_update_bet_ui),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Callback method for the async task that is called when the bet has been
	 * saved
	 */
	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {
		switch (serviceURL) {
		case SERVICE_SEND_BET:
			// update UI
			Toast.makeText(getApplicationContext()
					.getApplicationContext(),
					getString(R.string.text_bet_saved), Toast.LENGTH_LONG).show();

			// The snapshot must be refreshed on success; otherwise the next back press would
			// report unsaved changes for a bet that was just stored.
			UpdateBets();

			// Tokens and super goals are re-read from the server's user object, replacing the
			// locally adjusted counters.
			updateUIWithResponse((JSONObject) response);
			break;
		case SERVICE_EXIT_AND_SEND_BET:
			cancelDialog.dismiss();
			finish();
			try {
				String message;
				// Whether anything remains on the field decides the message: with no tokens left,
				// the save was a removal of the bet.
				if (getBetJsonFromUserToSend() == null) {
					message = getString(R.string.text_bet_updated_removed);
				} else {
					message = getString(R.string.text_bet_updated);
				}
				Toast.makeText(getApplicationContext()
						.getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
				break;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Method that updated the bets when the bet or bets are saved successfully
	 */
	private void UpdateBets() {
		try {
			jsonBetStringFromServer = getBetJsonFromUserToSend().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback method for the async task that is called when there was a
	 * problem saving the bet.
	 */
	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {
		switch (serviceURL) {
		case SERVICE_SEND_BET:
            // optString returns "" when "message" is absent, so a missing message falls through to
            // the generic error toast.
            if(((JSONObject)response).optString("message").equalsIgnoreCase(HTTPValues.VAL_ERROR_IN_SET_BET.getString())) {
                Toast.makeText(getApplicationContext().getApplicationContext(), getString(R.string.text_error_bet_time_finished), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext().getApplicationContext(), getString(R.string.text_error_update_bet_ui), Toast.LENGTH_LONG).show();
            }
			break;
            case SERVICE_EXIT_AND_SEND_BET:
                try {
                    // After a failed save-and-exit, the field is redrawn from the last saved
                    // snapshot and the activity stays open.
                    jsonBetToUI(new JSONObject(jsonBetStringFromServer));
                } catch (JSONException e) {
                    Log.e("error drawing", "error redrawing bet from unsucess update");
                }
                cancelDialog.dismiss();
                if(((JSONObject)response).optString("message").equalsIgnoreCase(HTTPValues.VAL_ERROR_IN_SET_BET.getString())) {
                    Toast.makeText(getApplicationContext().getApplicationContext(), getString(R.string.text_error_bet_time_finished), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext().getApplicationContext(), getString(R.string.text_error_update_bet_ui), Toast.LENGTH_LONG).show();
                }
                break;
		default:
			break;
		}

	}

    /**
     * Method that saves the bet if is correct before exit and go back to the main screen
     **/
    private void goBack() {
        boolean betNew = false;

        try {
            // The bet counts as unchanged when nothing is on the field and there was no previous
            // bet, or when the current bet serializes to exactly the saved snapshot. Only an
            // unchanged bet exits without asking.
            if(getBetJsonFromUserToSend() == null) {
                if(betFromServer.toString().compareTo("{}") == 0) { // no habia apuesta previa
                    betNew = true;
                }
            } else {
                if(getBetJsonFromUserToSend().toString().compareTo(jsonBetStringFromServer) == 0) {
                    betNew = true;
                }
            }

            if(betNew){
                finish();
            } else {
                // The bottom bar is cleared before the dialog, so no token stays selected behind
                // it.
                hideBottomBarFromDialog();
                cancelDialog = new CancelBetDialog();
                cancelDialog.show(getFragmentManager(), "cancel");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Method that captures the back key pressed and saves the bet if is correct before the activity closes
     **/

    @Override
    public void onBackPressed(){
        // While the tutorial is visible, back does nothing until all of its pages have been seen.
        if(tutorial != null && tutorial.isVisible()){
            if(tutorial.hasSeenAllHelp()) {
                super.onBackPressed();
            }
        } else {
            goBack();
        }
    }

	/**
	 * Show the bottom bar on the field between tokens and image-buttons
	 * increment and decrement
	 */
	private void onClickTokenBetField(final ImageView v) {
		try{
		// hide last changes of bet, restore last token selected
		restoreButtonUIState(lastTokenInFieldSelectedId);

		// on click listener for the tokens in the field. You can move and hide
		// a token or go back if you selected the token before
		showBottomBar(v);

		JSONObject bet = (JSONObject) v.getTag();

		if (bet.optBoolean(
				HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), false)) { // is
																				// a
																				// super-goal
			if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD
					.getInteger()) {
				v.setImageResource(R.drawable.apostar_wofa_47);// cabeza_contorno_superGol
			} else if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY
					.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT
					.getInteger()) {
				v.setImageResource(R.drawable.apostar_wofa_48);// derecha_contorno_superGol
			} else {
				v.setImageResource(R.drawable.apostar_wofa_49);// izquierda_contorno_superGol
			}
		} else {
			if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD
					.getInteger()) {
				v.setImageResource(R.drawable.apostar_wofa_32);// cabeza_contorno_normal
			} else if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY
					.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT
					.getInteger()) {
				v.setImageResource(R.drawable.apostar_wofa_33);// derecha_contorno_normal
			} else {
				v.setImageResource(R.drawable.apostar_wofa_34);// izquierda_contorno_normal
			}
		}
		} catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception c) {
            c.printStackTrace();
        }
	}

	/**
	 * Method that restores the token image of a bet to its green state,
	 * normal or super-goal
	 */
	private void restoreBetFromWhiteUI(final View betView) throws JSONException {
			int skill = ((JSONObject) betView.getTag())
					.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());

			if (skill == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD
					.getInteger()) {
				if (((JSONObject) betView.getTag()).getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
                        .getString())) {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_41);// cabeza_contorno_superGol_verd
				} else {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_35);// cabeza_contorno_normal_verd
				}
			} else if (skill == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT
					.getInteger()) {
				if (((JSONObject) betView.getTag()).getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
                        .getString())) {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_42);// derecha_contorno_superGol_verd
				} else {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_36);// derecha_contorno_normal_verd
				}
			} else if (skill == HTTPValues.VAL_OUT_JSON_BET_ABILITY_LEFT
					.getInteger()) {
				if (((JSONObject) betView.getTag()).getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
                        .getString())) {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_43);// izquierda_contorno_superGol_verd
				} else {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_37);// izquierda_contorno_normal_verd
				}
			}
	}

	/**
	 * Method that restore the field UI when the touch is released from the view
	 * image, the bet will be shown in white indicating that it is not saved
	 * yet.
	 */
	private void setWhiteBetUI(final View betView) throws JSONException {
			int skill = ((JSONObject) betView.getTag())
					.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());

			if (skill == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD
					.getInteger()) {
				if (((JSONObject) betView.getTag()).getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
                        .getString())) {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_44);// cabeza_super_blanco
				} else {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_38);// cabeza_blanco
				}
			} else if (skill == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT
					.getInteger()) {
				if (((JSONObject) betView.getTag()).getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
                        .getString())) {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_45);// derecha_super_blanco
				} else {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_39);// derecha_blanco
				}
			} else if (skill == HTTPValues.VAL_OUT_JSON_BET_ABILITY_LEFT
					.getInteger()) {
				if (((JSONObject) betView.getTag()).getBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
                        .getString())) {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_46);// izquierda_super_blanco
				} else {
					((ImageView) betView)
							.setImageResource(R.drawable.apostar_wofa_40);// izquierda_blanco
				}
			}
	}

	/**
	 * Method that returns the bets of the specific zone in a JSONArray, or null
	 * if the zone has no bets
	 * 
	 * @param arrayPossibleBet
	 *            -> specific array for the zone
	 */
	private JSONArray getBetFromZone(int[] arrayPossibleBet) {
		int lenght = arrayPossibleBet.length;
		JSONArray arrayReturn = new JSONArray();

		for (int i = 0; i < lenght; i++) {
			// A non-null tag on a field token means that slot has a bet. removeTokenGoal clears
			// the tag, so hidden tokens drop out of the result.
			if (findViewById(arrayPossibleBet[i]).getTag() != null) { // exist
																		// view
																		// with
																		// bet
				arrayReturn.put(findViewById(arrayPossibleBet[i])
						.getTag());

				// This has a side effect: every call to this method, including the change check in
				// goBack, repaints the collected tokens white as unsaved. restoreTokensWhiteUI
				// turns them green again.
				try {
					// set the ui, after add the token to the return value,
					// changing it to WHITE because it has no save yet
					setWhiteBetUI(findViewById(arrayPossibleBet[i]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// An empty zone yields null, not an empty array, so the caller can omit that zone's key.
		if (arrayReturn.length() == 0) {
			arrayReturn = null;
		}

		return arrayReturn;
	}

	/**
	 * Method needed to get the user bet in json format ready to send to the
	 * server
	 * 
	 * @return JSONObject (build bet from the user) to send to the server
	 */
	private JSONObject getBetJsonFromUserToSend() throws JSONException {
		JSONObject jsonBetToSend = new JSONObject();

		ArrayList<JSONArray> betResults = new ArrayList<>();

		betResults.add(getBetFromZone(tokensArea1));
		betResults.add(getBetFromZone(tokensArea2));
		betResults.add(getBetFromZone(tokensArea3));
		betResults.add(getBetFromZone(tokensArea4));
		betResults.add(getBetFromZone(tokensArea5));
		betResults.add(getBetFromZone(tokensArea6));
		betResults.add(getBetFromZone(tokensArea7));

		boolean isEmpty = true;
		int countZone = 1;
		// countZone advances even for null zones, so each key stays the real zone number
		// ("1".."7"). Example: bets only in zones 2 and 5 give keys "2" and "5".
		for (JSONArray json : betResults) {
			if (json != null) {
				isEmpty = false;
				jsonBetToSend.put(String.valueOf(countZone), json);
			}
			countZone++;
		}

		// When no zone has a bet, the result is null, not {}. Callers treat null as "nothing on
		// the field": saveBet sends nothing, and onSaveAndExitBet sends an empty string.
		if (isEmpty) {
			jsonBetToSend = null;
		}

		// if json to send is empty will return null, not empty json, WARNING
		return jsonBetToSend;
	}

	/**
	 * Method that shows the bottom bar with animation with the button
	 * increment, decrement and remove bet, also has the button to confirme the
	 * bet.
	 */
	private void showBottomBar(final View v) {
		// Selecting the token that is already selected does nothing. A different token while the
		// bar is visible plays hide-then-show, so the values are refreshed between the two
		// animations.
		if (lastTokenInFieldSelectedId != v.getId()) {
			if (findViewById(R.id.layout_bottom_detail_bet).isShown()) {
				findViewById(R.id.layout_bottom_detail_bet).startAnimation(
						animBottomHideToShow);
				System.out.println("hide to show");
			} else {
				findViewById(R.id.layout_bottom_detail_bet)
						.startAnimation(animBottomAppear);
				System.out.println("shown");
			}

			lastTokenInFieldSelectedId = v.getId();
		}
	}

	/**
	 * Method that restores a token UI to its unselected state, super-goal
	 * (green) or normal
	 */
	private void restoreButtonUIState(final int viewId) {
		// This checks the current selection field, not the argument, so it does nothing while no
		// token is selected.
		if (lastTokenInFieldSelectedId != 0) {
			JSONObject bet = (JSONObject) findViewById(viewId)
					.getTag();

			try {
				if (bet.optBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL
                        .getString(), false)) { // is a super-goal
					if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY
							.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD
							.getInteger()) {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.apostar_wofa_41);// cabeza_contorno_superGol_verd
					} else if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY
							.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT
							.getInteger()) {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.apostar_wofa_42);// derecha_contorno_superGol_verd
					} else {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.apostar_wofa_43);// izquierda_contorno_superGol_verd
					}
				} else {
					// Ordinary bets go back to their default button drawables, and super goals to
					// the green outline.
					if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY
							.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD
							.getInteger()) {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.def_button_token_field_bet_head);
					} else if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY
							.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT
							.getInteger()) {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.def_button_token_field_bet_right);
					} else {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.def_button_token_field_bet_left);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method that sets the normal image of a token when its bet is deleted
	 * from the view.
	 */
	private void restoreButtonUIFromDelete(final int viewId) {
		if (lastTokenInFieldSelectedId != 0) {
			JSONObject bet = (JSONObject) findViewById(viewId)
					.getTag();

			try {
					if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY
							.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD
							.getInteger()) {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.apostar_wofa_32);// cabeza_contorno_normal
					} else if (bet.getInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY
							.getString()) == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT
							.getInteger()) {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.apostar_wofa_33);// derecha_contorno_normal
					} else {
						((ImageView) findViewById(viewId))
								.setImageResource(R.drawable.apostar_wofa_34);// izquierda_contorno_normal
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method to hide the bottom bar before showing a dialog, deselecting the
	 * current token
	 */
	private void hideBottomBarFromDialog() {
		// Unlike hideBottomBar, this clears the selection without restoring the token's image,
		// because the tokens are repainted afterwards, for example by restoreTokensWhiteUI.
		if (findViewById(R.id.layout_bottom_detail_bet).isShown()) {
			findViewById(R.id.layout_bottom_detail_bet).startAnimation(
					animBottomHide);
			lastTokenInFieldSelectedId = 0;
		}
	}

	/**
	 * Method to hide the bottom bar and restore the image of the selected
	 * token
	 */
	private void hideBottomBar(boolean fromRemove) {
		// Stops any running long-press repeat so it cannot keep changing a bet that is no longer
		// selected.
		mAutoDecrement = false;
		mAutoIncrement = false;

		if (findViewById(R.id.layout_bottom_detail_bet).isShown()) {
			findViewById(R.id.layout_bottom_detail_bet).startAnimation(
					animBottomHide);

			if (!fromRemove) {
				restoreButtonUIState(lastTokenInFieldSelectedId);
				lastTokenInFieldSelectedId = 0;
			} else {
				restoreButtonUIFromDelete(lastTokenInFieldSelectedId);
			}
		}
	}

	/**
	 * Remove a bet from the view (token in the field)
	 */
	private void removeTokenGoal(boolean fromDeleteIcon) {
		if (lastTokenInFieldSelectedId != 0) {
			// Passing true restores the token's unselected outline, not its resting image, and
			// keeps the selection id, which is still needed to hide and untag the view below.
			hideBottomBar(true);

			// set invisible the view of the token
			findViewById(lastTokenInFieldSelectedId).setVisibility(View.INVISIBLE);

			// The tag must be read before it is cleared further down, so a super goal can be
			// returned to the counter.
			JSONObject betObject = (JSONObject) findViewById(
					lastTokenInFieldSelectedId).getTag();

			if (betObject.optBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString())) {
				supergoals++;
				((TextView) findViewById(R.id.text_supergoals_avaliable))
						.setText(String.valueOf(supergoals));
			}

			// The refund happens only for the delete icon. When called from decreaseBet, that
			// method has already returned the tokens.
			if(fromDeleteIcon) {
				tokens = tokens
						+ betObject.optInt(HTTPValues.VAR_OUT_JSON_BET_QTY.getString());
			}
			((TextView) findViewById(R.id.text_tokens_avaliable))
					.setText(String.valueOf(tokens));

			// set UI of the token
			findViewById(lastTokenInFieldSelectedId).setTag(null);

			lastTokenInFieldSelectedId = 0;
		}
	}

	/**
	 * Method that saves in the JSONBet the new increment of the bet
	 */
	private void increaseBet() {
		try {
			// Increments need a selected token and at least one full unit of tokens left. Example:
			// with a unit of 10, a balance of 10 allows one more increment and leaves 0.
			if (lastTokenInFieldSelectedId != 0
					&& tokens >= GeneralValues.COUNT_TOKENS_BET.getInteger()) {
				JSONObject json = (JSONObject) findViewById(
						lastTokenInFieldSelectedId).getTag();

				int valueBet = json.optInt(HTTPValues.VAR_OUT_JSON_BET_QTY
						.getString());

				tokens = tokens
						- GeneralValues.COUNT_TOKENS_BET.getInteger();
				((TextView) findViewById(R.id.text_tokens_avaliable))
						.setText(String.valueOf(tokens));

				json.put(HTTPValues.VAR_OUT_JSON_BET_QTY.getString(),
						GeneralValues.COUNT_TOKENS_BET.getInteger()
								+ valueBet);
				((TextView) findViewById(R.id.text_bet_bottom))
						.setText(String.valueOf(json
								.get(HTTPValues.VAR_OUT_JSON_BET_QTY.getString())));
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Method that saves in the JSONBet the new decrement of the bet
	 */
	private void decreaseBet() {
		try {
			View v = findViewById(lastTokenInFieldSelectedId);
			if (v != null) {
				JSONObject json = (JSONObject) v.getTag();

				int valueBet = json.optInt(HTTPValues.VAR_OUT_JSON_BET_QTY
						.getString());
				tokens = tokens
						+ GeneralValues.COUNT_TOKENS_BET.getInteger();
				((TextView) findViewById(R.id.text_tokens_avaliable))
						.setText(String.valueOf(tokens));

				// A bet at exactly one unit is removed instead of going to zero. The refund was
				// already added just above, which is why removeTokenGoal is called with false.
				if (valueBet == GeneralValues.COUNT_TOKENS_BET.getInteger()) {
					// remove the token
					removeTokenGoal(false);
				} else {
					json.put(HTTPValues.VAR_OUT_JSON_BET_QTY.getString(),
							valueBet
									- GeneralValues.COUNT_TOKENS_BET.getInteger());

					((TextView) findViewById(R.id.text_bet_bottom))
							.setText(String.valueOf(json
									.get(HTTPValues.VAR_OUT_JSON_BET_QTY.getString())));
				}
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Method to change the bet to a super goal and change the image color
	 */
	private void toogleSuperGoalBet() {
		if (lastTokenInFieldSelectedId != 0) {
			JSONObject json = (JSONObject) findViewById(
					lastTokenInFieldSelectedId).getTag();
			int skillGoal = json
					.optInt(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString());

			try {
				// Toggling returns or takes one super goal from the counter. The super-goal button
				// alpha, 255 when active and 80 when not, mirrors the state of the selected bet.
				if (json.optBoolean(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), false)) {
					supergoals++;

					((TextView) findViewById(R.id.text_supergoals_avaliable))
							.setText(String.valueOf(supergoals));

					json.put(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), false);
					((ImageView) findViewById(R.id.img_super_goal))
							.getDrawable().setAlpha(80);

					// change bet image state
					if (skillGoal == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD.getInteger()) {
						((ImageView) findViewById(lastTokenInFieldSelectedId))
								.setImageResource(R.drawable.apostar_wofa_32);// cabeza_contorno_normal
					} else if (skillGoal == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT.getInteger()) {
						((ImageView) findViewById(lastTokenInFieldSelectedId))
								.setImageResource(R.drawable.apostar_wofa_33);// derecha_contorno_normal
					} else if (skillGoal == HTTPValues.VAL_OUT_JSON_BET_ABILITY_LEFT.getInteger()) {
						((ImageView) findViewById(lastTokenInFieldSelectedId))
								.setImageResource(R.drawable.apostar_wofa_34);// izquierda_contorno_normal
					}
				} else {
					// A bet can become a super goal only while the counter is above zero;
					// otherwise the toggle does nothing.
					if (supergoals > 0) { // just can make superGoals if you have in your user profile > 0
						supergoals--;

						((TextView) findViewById(R.id.text_supergoals_avaliable))
								.setText(String.valueOf(supergoals));

						json.put(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), true);
						((ImageView) findViewById(R.id.img_super_goal))
								.getDrawable().setAlpha(255);

						// change bet image state
						if (skillGoal == HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD.getInteger()) {
							((ImageView) findViewById(lastTokenInFieldSelectedId))
									.setImageResource(R.drawable.apostar_wofa_47);// cabeza_contorno_superGol
						} else if (skillGoal == HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT.getInteger()) {
							((ImageView) findViewById(lastTokenInFieldSelectedId))
									.setImageResource(R.drawable.apostar_wofa_48);// derecha_contorno_superGol
						} else if (skillGoal == HTTPValues.VAL_OUT_JSON_BET_ABILITY_LEFT.getInteger()) {
							((ImageView) findViewById(lastTokenInFieldSelectedId))
									.setImageResource(R.drawable.apostar_wofa_49);// izquierda_contorno_superGol
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method that save the bet, call the http post service with the user data
	 * (token, userId), the player id (playerSelected) and the bet in JSON
	 * Format
	 */
	private void saveBet() {
		try {
			JSONObject jsonToSend = getBetJsonFromUserToSend();

			if (jsonToSend != null) {
                hideBottomBarFromDialog();

                // format json content to send to the http service
                SendBetTask task = new SendBetTask(this,
                        HTTPValues.SERVICE_SEND_BET);

                task.execute(userId, userToken, game.getString(HTTPValues.VAR_IN_JSON_GAME_ID
                                .getString()),
                        playerSelected.getString(HTTPValues.VAR_IN_JSON_PLAYER_ID
                                .getString()), jsonToSend.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * click management for this activity
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_out_click:
				hideBottomBar(false);
				break;
			case R.id.layout_bottom_detail_bet:
				break;
			case R.id.img_confirm_bet:
				saveBet();
				break;
			case R.id.img_back_bet:
				goBack();
				break;
			case R.id.img_super_goal:
				toogleSuperGoalBet();
				break;
			case R.id.img_decrease_bet:
				decreaseBet();
				break;
			case R.id.img_increase_bet:
				increaseBet();
				break;
			case R.id.img_delete_goal:
				removeTokenGoal(true);
				break;
			case R.id.img_help:
				showHelp();
				break;
			default:
				if (v instanceof ImageView) {
					onClickTokenBetField((ImageView) v);
				}
				break;
		}
	}

	private void showHelp() {
		try {
			// The same tutorial fragment is reused on later help taps. Any failure while adding it
			// is ignored.
			if (tutorial == null) {
                tutorial = new TutorialDialog();
                tutorial.setHelpType(GeneralEnums.HELP_BET_DISPLAYED);
			}
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.flip_in_dialog,
							R.anim.flip_out_dialog, R.anim.flip_in_dialog,
							R.anim.flip_out_dialog).add(R.id.help, tutorial)
					.addToBackStack(null).commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Method called from drag method, this method return the number of area
	 * that is the view dropped, you have to be cautious of the limits of
	 * squares, the wrong constraint and you have to redo the position match
	 * 
	 * @param event
	 *            DragEvent
	 */
	private GeneralEnums getAreaToBetFormDrop(final DragEvent event) {
		// Touch point to color-bitmap pixel: subtract the view's origin, then scale by the
		// bitmap/view ratio. Example: with xScale 0.5, event x 600 and Xzero 20, posX = 290.
		// Negative results count as outside the field.
		int posX = (int) ((event.getX() - Xzero) * xScale);
		int posY = (int) ((event.getY() - Yzero) * yScale);

		GeneralEnums returnArea;

		if (posX >= 0 && posY >= 0) {
			// getPixel throws for coordinates past the bitmap's width or height. validateDrop
			// catches this and animates the token back; validateDrag catches it and keeps the
			// current glow.
			int pixel = getBitmapFieldColors().getPixel(posX, posY);

			// Zones are matched by exact color equality. Any pixel that is not exactly one of the
			// seven zone colors, such as a blended border pixel, resolves to AREA_BET_0.
			if (pixel == getResources().getColor(R.color.field_zone1_yellow)) {
				returnArea = GeneralEnums.AREA_BET_1;
			} else if (pixel == getResources().getColor(
					R.color.field_zone2_blue)) {
				returnArea = GeneralEnums.AREA_BET_2;
			} else if (pixel == getResources().getColor(R.color.field_zone3_red)) {
				returnArea = GeneralEnums.AREA_BET_3;
			} else if (pixel == getResources().getColor(
					R.color.field_zone4_orange)) {
				returnArea = GeneralEnums.AREA_BET_4;
			} else if (pixel == getResources().getColor(
					R.color.field_zone5_green)) {
				returnArea = GeneralEnums.AREA_BET_5;
			} else if (pixel == getResources().getColor(
					R.color.field_zone6_purple)) {
				returnArea = GeneralEnums.AREA_BET_6;
			} else if (pixel == getResources().getColor(
					R.color.field_zone7_brown)) {
				returnArea = GeneralEnums.AREA_BET_7;
			} else {
				returnArea = GeneralEnums.AREA_BET_0;
			}
		} else {
			returnArea = GeneralEnums.AREA_BET_0;
		}

		return returnArea;
	}

	/**
	 * Method to restore the bets shown in white to their green state
	 */
	@Override
	public void restoreTokensWhiteUI() {
		hideBottomBarFromDialog();

		int lenght = arrayTokens.length;
		for (int i = 0; i < lenght; i++) {
			if (findViewById(arrayTokens[i]).isShown()) {
				try {
					restoreBetFromWhiteUI(findViewById(arrayTokens[i]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Method that is called to cancel the callback
	 */
	@Override
	public void onCancelSave() {
		// Discarding changes closes the screen without sending anything.
		cancelDialog.dismiss();

		finish();
	}

	/**
	 * Method that is called to confirm the bet changes and exit the activity
	 */
	@Override
	public void onSaveAndExitBet() {
		// An empty-string bet sent through this task means removing the user's bet for this player
		// and game.
		SendBetTask task = new SendBetTask(this,
				HTTPValues.SERVICE_EXIT_AND_SEND_BET);

		cancelDialog.dismiss();

		try {
			JSONObject jsonToSend = getBetJsonFromUserToSend();
			if (jsonToSend != null) {
				task.execute(userId, userToken, game.getString(HTTPValues.VAR_IN_JSON_GAME_ID
						.getString()), playerSelected
						.getString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()),
						jsonToSend.toString());
			} else { // remove of the bet input
				task.execute(userId, userToken, game.getString(HTTPValues.VAR_IN_JSON_GAME_ID
						.getString()), playerSelected
						.getString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()),
						"");
			}
		} catch (JSONException e) {
            cancelDialog.dismiss();
            Toast.makeText(getApplicationContext()
                    .getApplicationContext(), getString(R.string.text_error_update_bet_ui), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Method that is called to cancel the bet
	 */
	@Override
	public void onCancelDialogBet() {
		cancelDialog.dismiss();
		// Cancelling keeps the edits on the field and only turns the tokens that
		// getBetJsonFromUserToSend painted white back to green.
		restoreTokensWhiteUI();
	}
	
	private Bitmap getBitmapFieldColors() {
		// The bitmap is cached on first use, since the drag handlers read it on every location
		// event.
		if (bitmapFieldColors == null) {
			bitmapFieldColors = ((BitmapDrawable) ((ImageView) findViewById(R.id.img_field_colors))
					.getDrawable()).getBitmap();
		}

		return bitmapFieldColors;
	}

	/**
	 * Method that is called to force to locate the field according to the
	 * screen periphericals
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs once, on the first focus gain, because view widths and heights are only measured
		// after layout. Later focus changes must not redraw the field or recompute the scales.
		if (hasFocus && !alreadyTokensLocated) {
			alreadyTokensLocated = true;

			// variables to get the constraint areas of the canvas
			xScale = (float) getBitmapFieldColors().getWidth()
					/ findViewById(R.id.img_field_colors)
							.getWidth();
			yScale = (float) getBitmapFieldColors().getHeight()
					/ findViewById(R.id.img_field_colors)
							.getHeight();

			Xzero = findViewById(R.id.img_field_colors).getX();
			Yzero = findViewById(R.id.img_field_colors).getY();

			GeneralUtilitiesWOFA
					.calculateTokensInUI(
							findViewById(R.id.layout_activity_bet),
							(ImageView) findViewById(R.id.img_field),
							arrayTokens);

			// read the bet stored in the bet json to draw the
			// bet-canceled/bet-saved in the UI
			try {
				// The bet is drawn again here because calculateTokensInUI has just repositioned
				// the 21 token views, and the drawing done in onCreate ran before layout.
				jsonBetToUI(betFromServer);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Method that set the shadow for the drag returning the current view to the
	 * center of the drag event, hiding it from the screen
	 * 
	 * @param v
	 *            View to set as shadow
	 */
	private void setShadowForDrag(final View v) {
		// The source view is hidden during the drag, so only the shadow is visible. It reappears
		// in onAnimationEnd (zoom in) or in animateBackToken.
		betSelected = v;
		betSelected.setVisibility(View.INVISIBLE);
		
		ClipData.Item item = new ClipData.Item(v.getTag().toString());
		ClipData dragData = new ClipData(v.getTag().toString(),
				new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, item);

		View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
		v.startDrag(dragData, shadowBuilder, null, 0);
	}

	/**
	 * Method that hide the dragged token and show the token widget to start the
	 * drag to the desired area for bet
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setShadowForDrag(v);
			break;
		default:
			break;
		}

		// Returning false keeps the touch flowing to the view's own click handling.
		return false;
	}

	/**
	 * Animate the token when is released of the drag to don't draw on the board
	 * and return to the original position. Just animation and the changes in
	 * the current and basic state is nullified
	 */
	@SuppressLint("NewApi")
	private void animateBackToken(final DragEvent event) {
		// The source was hidden when the drag started, so it must be shown again before it can
		// animate back.
		betSelected.setVisibility(View.VISIBLE);
		int[] originalCoord = new int[2];
		
		betSelected.getLocationOnScreen(originalCoord);

		System.out.println("to: " + originalCoord[0] + "," + originalCoord[1]);
		System.out.println("from: " + event.getX() + "," + event.getY());
		
		// Starts offset at the drop point, centered under the finger, and slides back to the
		// token's own place. Example: drop at (500, 800), token on screen at (100, 1200), size 80
		// px gives fromX 500-100-40 = 360 and fromY 800-1200-40 = -440.
		animationBack = new TranslateAnimation(
				Animation.ABSOLUTE, (event.getX() - originalCoord[0] - betSelected.getWidth() / 2),
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, (event.getY() - originalCoord[1] - betSelected.getHeight() / 2),
				Animation.ABSOLUTE, 0);
		animationBack.setDuration(500);
		betSelected.startAnimation(animationBack);
	}

    /**
     * Method that is called if a bet is selected to drop on board, if the bet is valid
     * it will be accepted with an animation over the token. You have to select a GoalType
     */
    @SuppressLint("NewApi")
    private void animateTokenBetFieldUI(final int[] areaIdTokens, final DragEvent event) throws JSONException {
    	// The hovered zone glow fades out on every accepted or refused drop; onAnimationEnd then
    	// hides it.
    	imageFieldGlowSector.startAnimation(animFadeOutGlowField);
		// animate the view out of the grid of bets (on the out canvas) and the
		// start of the ZoomIn animation on the view
        animAppearToken = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animAppearToken.setAnimationListener(this);
        betSelected.startAnimation(animZoomInToken);

        JSONObject json = new JSONObject();
        json.put(HTTPValues.VAR_OUT_JSON_BET_QTY.getString(), GeneralValues.COUNT_TOKENS_BET.getInteger());
        json.put(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), false);

        boolean enoughTokens = true;
        // A drop needs strictly more tokens than one bet unit, while increaseBet accepts an equal
        // amount. Example: with a unit of 10, holding 10 tokens refuses the drop, but 11 accepts
        // it.
        if(tokens - GeneralValues.COUNT_TOKENS_BET.getInteger() <= 0) {
        	enoughTokens = false;
        }

        // based on the dragged tag we can determine what type of goal is
        // (head, right or left)
        switch ((GeneralEnums) betSelected.getTag()) {
        case DRAGGABLE_HEAD_GOAL:
            // isShown is the occupancy test: one bet per ability per zone. Dropping on an occupied
            // slot only sends the dragged token back.
            if (!findViewById(areaIdTokens[0]).isShown() && enoughTokens) {
                tokens = tokens - GeneralValues.COUNT_TOKENS_BET.getInteger();
                ((TextView) findViewById(R.id.text_tokens_avaliable)).setText(String.valueOf(tokens));

                // return the state of the last token updated
                restoreButtonUIState(lastTokenInFieldSelectedId);

                lastTokenAnimatedInField = findViewById(areaIdTokens[0]);
                findViewById(areaIdTokens[0]).startAnimation(animAppearToken);

                // token information if a bet made
                json.put(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString(), HTTPValues.VAL_OUT_JSON_BET_ABILITY_HEAD
                                .getInteger());
                json.put(HTTPValues.VAR_OUT_JSON_BET_QTY.getString(), GeneralValues.COUNT_TOKENS_BET.getInteger());
                json.put(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), false);

                findViewById(areaIdTokens[0]).setTag(json);

                // showBottomBar compares against the old selection id to choose its animation, so
                // it must run before the id is reassigned just below.
                showBottomBar(findViewById(areaIdTokens[0]));

                lastTokenInFieldSelectedId = areaIdTokens[0];
            } else { // don't create a bet in an exist bet, you have to change it
                animateBackToken(event);
            }
            break;
        case DRAGGABLE_RIGHT_GOAL:
            if (!findViewById(areaIdTokens[1]).isShown() && enoughTokens) {
                tokens = tokens - GeneralValues.COUNT_TOKENS_BET.getInteger();
                ((TextView) findViewById(R.id.text_tokens_avaliable)).setText(String.valueOf(tokens));
                restoreButtonUIState(lastTokenInFieldSelectedId);

                lastTokenAnimatedInField = findViewById(areaIdTokens[1]);
                findViewById(areaIdTokens[1]).startAnimation(animAppearToken);

                // token information for the dialog if a bet has been made
                json.put(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString(), HTTPValues.VAL_OUT_JSON_BET_ABILITY_RIGHT
                                .getInteger());
                json.put(HTTPValues.VAR_OUT_JSON_BET_QTY.getString(), GeneralValues.COUNT_TOKENS_BET.getInteger());
                json.put(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), false);

                findViewById(areaIdTokens[1]).setTag(json);

                showBottomBar(findViewById(areaIdTokens[1]));

                lastTokenInFieldSelectedId = areaIdTokens[1];

            } else { // don't create a bet in an exist bet, you have to change it
                animateBackToken(event);
            }
            break;
        case DRAGGABLE_LEFT_GOAL:
            if (!findViewById(areaIdTokens[2]).isShown() && enoughTokens) {
                tokens = tokens - GeneralValues.COUNT_TOKENS_BET.getInteger();
                ((TextView) findViewById(R.id.text_tokens_avaliable)).setText(String.valueOf(tokens));

                restoreButtonUIState(lastTokenInFieldSelectedId);

                lastTokenAnimatedInField = findViewById(areaIdTokens[2]);
                findViewById(areaIdTokens[2]).startAnimation(animAppearToken);

                // token information to show in the dialog of the bet
                json.put(HTTPValues.VAR_OUT_JSON_BET_ABILITY.getString(), HTTPValues.VAL_OUT_JSON_BET_ABILITY_LEFT
                                .getInteger());
                json.put(HTTPValues.VAR_OUT_JSON_BET_QTY.getString(), GeneralValues.COUNT_TOKENS_BET.getInteger());
                json.put(HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), false);

                findViewById(areaIdTokens[2]).setTag(json);

                showBottomBar(findViewById(areaIdTokens[2]));

                lastTokenInFieldSelectedId = areaIdTokens[2];
            } else { // don't create a bet in an exist bet, you have to change it
                animateBackToken(event);
            }
            break;
        default:
            break;
        }
    }

	/**
	 * Method to take charge of updating the contents of the texts according to
	 * the content of the bet
	 */
	private void setValueBetInUI() {
		if(lastTokenInFieldSelectedId != 0) {
			JSONObject json;

			// The selected view may carry a non-JSON tag; in that case the bottom bar values are
			// left unchanged.
			try {
				json = ((JSONObject) findViewById(
						lastTokenInFieldSelectedId).getTag());
			} catch (ClassCastException e) {
				return;
			}

			int valueBet = json.optInt(HTTPValues.VAR_OUT_JSON_BET_QTY.getString());
			boolean isSuperGoal = json.optBoolean(
					HTTPValues.VAR_OUT_JSON_BET_SUPER_GOAL.getString(), false);

			if (isSuperGoal) {
				((ImageView) findViewById(R.id.img_super_goal)).getDrawable()
						.setAlpha(255);
			} else {
				((ImageView) findViewById(R.id.img_super_goal)).getDrawable()
						.setAlpha(80);
			}

			((TextView) findViewById(R.id.text_bet_bottom))
					.setText(String.valueOf(valueBet));
		}
	}

	/**
	 * Method to release the bet, if the bet gets released into the canvas of
	 * the field it will be accepted as a bet and the view will be shown,
	 * otherwise it is back to its original position
	 * 
	 * @param event
	 *            DragEvent for setting the methods in the right instances
	 * @param betSelected
	 *            view selected if was a bet
	 */
	private void validateDrop(final DragEvent event, final View betSelected) {
		try {
			switch (getAreaToBetFormDrop(event)) {
			case AREA_BET_0:
				animateBackToken(event);
				break;
			case AREA_BET_1:
				// token inside the field yellow
				animateTokenBetFieldUI(tokensArea1, event);
				break;
			case AREA_BET_2:
				// token inside the field blue
				animateTokenBetFieldUI(tokensArea2, event);
				break;
			case AREA_BET_3:
				// token inside the field red
				animateTokenBetFieldUI(tokensArea3, event);
				break;
			case AREA_BET_4:
				// token inside the field orange
				animateTokenBetFieldUI(tokensArea4, event);
				break;
			case AREA_BET_5:
				// token inside the field green
				animateTokenBetFieldUI(tokensArea5, event);
				break;
			case AREA_BET_6:
				// token inside the field purple
				animateTokenBetFieldUI(tokensArea6, event);
				break;
			case AREA_BET_7:
				// token inside the field brown
				animateTokenBetFieldUI(tokensArea7, event);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			animateBackToken(event);
		}
	}

	/**
	 * Method called while dragging, it highlights the glow of the field area
	 * under the dragged token
	 */
	@SuppressLint("NewApi")
	private void validateDrag(final DragEvent event) {
		try {
			GeneralEnums newArea = getAreaToBetFormDrop(event);
	
			switch (newArea) {
				case AREA_BET_0:
					imageFieldGlowSector.setVisibility(View.INVISIBLE);
					// When outside every zone, the glow reference is parked on an invisible
					// placeholder, so the next zone change has a view to hide.
					imageFieldGlowSector = findViewById(R.id.img_token_inv);
					break;
				case AREA_BET_1:
					System.out.println("drag area1");
					// The glow views are switched only when the zone changes, not on every
					// location event.
					if (imageFieldGlowSector != findViewById(R.id.img_field_glow_1)) {
						imageFieldGlowSector.setVisibility(View.INVISIBLE);
						imageFieldGlowSector = findViewById(R.id.img_field_glow_1);
						imageFieldGlowSector.setVisibility(View.VISIBLE);
					}
					break;
				case AREA_BET_2:
					System.out.println("drag area2");
					if (imageFieldGlowSector != findViewById(R.id.img_field_glow_2)) {
						imageFieldGlowSector.setVisibility(View.INVISIBLE);
						imageFieldGlowSector = findViewById(R.id.img_field_glow_2);
						imageFieldGlowSector.setVisibility(View.VISIBLE);
					}
					break;
				case AREA_BET_3:
					System.out.println("drag area3");
					if (imageFieldGlowSector != findViewById(R.id.img_field_glow_3)) {
						imageFieldGlowSector.setVisibility(View.INVISIBLE);
						imageFieldGlowSector = findViewById(R.id.img_field_glow_3);
						imageFieldGlowSector.setVisibility(View.VISIBLE);
					}
					break;
				case AREA_BET_4:
					System.out.println("drag area4");
					if (imageFieldGlowSector != findViewById(R.id.img_field_glow_4)) {
						imageFieldGlowSector.setVisibility(View.INVISIBLE);
						imageFieldGlowSector = findViewById(R.id.img_field_glow_4);
						imageFieldGlowSector.setVisibility(View.VISIBLE);
					}
					break;
				case AREA_BET_5:
					System.out.println("drag area5");
					if (imageFieldGlowSector != findViewById(R.id.img_field_glow_5)) {
						imageFieldGlowSector.setVisibility(View.INVISIBLE);
						imageFieldGlowSector = findViewById(R.id.img_field_glow_5);
						imageFieldGlowSector.setVisibility(View.VISIBLE);
					}
					break;
				case AREA_BET_6:
					System.out.println("drag area6");
					if (imageFieldGlowSector != findViewById(R.id.img_field_glow_6)) {
						imageFieldGlowSector.setVisibility(View.INVISIBLE);
						imageFieldGlowSector = findViewById(R.id.img_field_glow_6);
						imageFieldGlowSector.setVisibility(View.VISIBLE);
					}
					break;
				case AREA_BET_7:
					System.out.println("drag area7");
					if (imageFieldGlowSector != findViewById(R.id.img_field_glow_7)) {
						imageFieldGlowSector.setVisibility(View.INVISIBLE);
						imageFieldGlowSector = findViewById(R.id.img_field_glow_7);
						imageFieldGlowSector.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
	
			// If area detection throws, this assignment is skipped and the previous area and glow
			// stay as they were.
			currentBetArea = newArea;
		} catch (Exception e) { } // if we have a big problem we do nothing and keep the current state
	}

	/**
	 * Method called for the drag management in this activity
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			System.out.println("entry started");
			// Returning true for ACTION_DRAG_STARTED is what makes Android keep sending this
			// listener the location and drop events. All other events return false.
			return true;
		case DragEvent.ACTION_DRAG_LOCATION:
			System.out.println("entry location");
			validateDrag(event);
			break;

		case DragEvent.ACTION_DRAG_ENTERED:
			System.out.println("entry entered");
			break;

		case DragEvent.ACTION_DRAG_EXITED:
			System.out.println("entry exited");
			break;

		case DragEvent.ACTION_DROP:
			System.out.println("entry drop");
			// The listener sits on the root layout, so drop and location coordinates are relative
			// to the whole activity layout.
			validateDrop(event, betSelected);
			break;

		case DragEvent.ACTION_DRAG_ENDED:
			System.out.println("entry end");
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * Method in charge of loading in the screen the data retrieved as the
	 * player and player shields
	 */
    private void loadImagesInScreen() {
        // Sizes are taken before loading so each image is fitted to its view.
        dimImagePlayer = new int[2];
        dimImagePlayer[0] = findViewById(R.id.img_player_bet).getWidth();
        dimImagePlayer[1] = findViewById(R.id.img_player_bet).getHeight();

        dimImageShield1 = new int[2];
        dimImageShield1[0] = findViewById(R.id.img_team_bet_1).getWidth();
        dimImageShield1[1] = findViewById(R.id.img_team_bet_1).getHeight();

        dimImageShield2 = new int[2];
        dimImageShield2[0] = findViewById(R.id.img_team_bet_2).getWidth();
        dimImageShield2[1] = findViewById(R.id.img_team_bet_2).getHeight();

        try {
            // obtenemos la url de la imagen del jugador y les cargamos al imageView correspondiente en la UI
            String urlPlayerPic = playerSelected.getJSONObject(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString())
                    .getString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL.getString());
            findViewById(R.id.img_player_bet).setTag(urlPlayerPic);
            GeneralUtilitiesWOFA.searchForImageUI(urlPlayerPic, (ImageView) findViewById(R.id.img_player_bet),
                    urlPlayerPic, GeneralEnums.FIT, dimImagePlayer);

            // obtenemos la url de la imagen del primer escudo y les cargamos al imageView correspondiente en la UI
            String urlImageShield1 = game.getJSONObject(HTTPValues.VAR_IN_JSON_HOME_TEAM_INFO.getString())
                    .getString(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());
            findViewById(R.id.img_team_bet_1).setTag(urlImageShield1);
            GeneralUtilitiesWOFA.searchForImageUI(urlImageShield1, (ImageView) findViewById(R.id.img_team_bet_1),
                    urlImageShield1, GeneralEnums.FIT, dimImageShield1);

            // obtenemos la url de la imagen del segundo escudo y les cargamos al imageView correspondiente en la UI
            String urlImageShield2 = game.getJSONObject(HTTPValues.VAR_IN_JSON_AWAY_TEAM_INFO.getString())
                    .getString(HTTPValues.VAR_IN_JSON_SHIELD_URL.getString());
            findViewById(R.id.img_team_bet_2).setTag(urlImageShield2);
            GeneralUtilitiesWOFA.searchForImageUI(urlImageShield2, (ImageView) findViewById(R.id.img_team_bet_2),
                    urlImageShield2, GeneralEnums.FIT, dimImageShield2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Method called when an animation has ended
	 */
	@SuppressLint("NewApi")
	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		// The dragged source becomes visible again after its zoom-in, and its animation is cleared
		// so it returns to its normal state.
		if (animation == animZoomInToken) {
			betSelected.setVisibility(View.VISIBLE);
			betSelected.setAnimation(null);
		} else if (animation == animAppearToken) {
			lastTokenAnimatedInField.setVisibility(View.VISIBLE);
		} else if (animation == animBottomHide) {
			findViewById(R.id.layout_bottom_detail_bet).setVisibility(View.INVISIBLE);
		} else if (animation == animBottomHideToShow) {
			setValueBetInUI();
			findViewById(R.id.layout_bottom_detail_bet).startAnimation(
					animBottomAppear);
		} else if (animation == animFadeOutGlowField){
			imageFieldGlowSector.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Method called when an animation starts
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		if (animation == animBottomAppear) {
			findViewById(R.id.layout_bottom_detail_bet).setVisibility(View.VISIBLE);
			setValueBetInUI();
		} else if (animation == animStartTopBar) {
			// The top bar animation starts after the first layout, so the image views already have
			// real sizes to pass to the image loader.
			loadImagesInScreen();
		}
	}

	/**
	 * Runnable posted to the handler to increase or decrease the bet value
	 * every REP_DELAY milliseconds while the user keeps the button pressed
	 */
	class RptUpdater implements Runnable {
		@Override
		public void run() {
			// Runs every REP_DELAY (150 ms) while a long press is held. Each run posts the next
			// one only while its flag is still set.
			if (mAutoIncrement) {
				increaseBet();
				repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
			} else if (mAutoDecrement) {
				decreaseBet();
				repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
			}
		}
	}
}
