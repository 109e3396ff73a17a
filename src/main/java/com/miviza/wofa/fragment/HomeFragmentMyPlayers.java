/*
 * Shows the players the user has picked as pages of a ViewPager, with the coins, level and
 * notification HUD above them, and sends the user to the bet, live-match or finished-match screen
 * for a game. onCreateView reads the user id and token from private preferences and starts a
 * DownloadMyPlayersTask with this fragment and SERVICE_GET_HOME_PLAYERS. taskSucess routes that
 * result to loadDataAdapters, which caches the players, builds the adapter and indicator, fills
 * the HUD and starts three animations whose end listeners reveal the views. The end of the pager
 * animation calls setDimsPicInViewPager once to measure image views and load images. A
 * SERVICE_GET_GAME_STATUS result goes through goToBetOrMatch, which picks one of three screens,
 * and each screen launch checks the network first and offers a retry.
 */
package com.miviza.wofa.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.BetActivity;
import com.miviza.wofa.activity.GameInCourseActivity;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.LastGameActivity;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.adapter.MyPlayersAdapter;
import com.miviza.wofa.asynctask.DownloadMyPlayersTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.IconPageIndicator;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Fragment to show players that the user has selected
 */
public class HomeFragmentMyPlayers extends WOFASupportFragment {

    /**
     * Opened in onCreateView and reused to read the stored credentials and the first-run help
     * flag.
     */
    SharedPreferences prefs;
    /**
     * Read in onCreateView and reused by the retry callable in taskUnsuccess, so a repeated
     * download sends the same credentials.
     */
    private String userToken;
    private String userId;
    /**
     * Root of the inflated layout; the animation listeners and loadDataAdapters look up the pager,
     * indicator and background inside it.
     */
    View view;
    ViewPager mPager;
    IconPageIndicator mIndicator;
    MyPlayersAdapter adapter;
    /**
     * User sub-object of the home-players response, set in loadDataAdapters; the money and
     * experience shown in the HUD are read from it.
     */
    JSONObject user;

    /**
     * Loaded in onCreateView, but listeners are attached only in loadDataAdapters, just before
     * each animation is started on its view.
     */
    Animation animFlipIn;
    Animation animFromTop;
    Animation grass;

    /**
     * All four arrays stay null until setDimsPicInViewPager runs; the pager listener tests
     * dimImagePlayer for null so the measuring happens only once.
     */
    int[] dimImagePlayer;
    int[] dimImageClub;
    int[] dimImageCountry;
    int[] dimImageMatches;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is attached by the fragment framework,
        // not by this call.
        view = inflater.inflate(R.layout.fragment_my_players, container, false);

        // Set the current menu item
        ((HomeActivity) (getActivity())).setScreenStatus(GeneralEnums.MENU_ITEM_HOME);

        // MODE_PRIVATE limits the preferences file to this app; the same file holds the token, the
        // user id and the help flag.
        prefs = getActivity().getSharedPreferences(
                GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);

        // When no value is stored, getString returns the given default of an empty string rather
        // than null.
        userToken = prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
        userId = prefs.getString(GeneralEnums.USER_ID.toString(), "");

        animFlipIn = AnimationUtils.loadAnimation(getActivity(), R.anim.from_left_in);
        animFromTop = AnimationUtils.loadAnimation(getActivity(), R.anim.from_top_in);
        grass = AnimationUtils.loadAnimation(getActivity(), R.anim.from_bottom_grass);

        // The task runs in the background; its outcome comes back through taskSucess or
        // taskUnsuccess with the same service value.
        DownloadMyPlayersTask task= new DownloadMyPlayersTask(this, HTTPValues.SERVICE_GET_HOME_PLAYERS);
        task.execute(userId, userToken);

        // The HUD stays hidden until the from-top animation started in loadDataAdapters ends,
        // whose listener makes it visible.
        getActivity().findViewById(R.id.layout_hud_progress).setVisibility(View.INVISIBLE);


        // Applies the application's custom typeface to the views inside the inflated layout.
        GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) (getActivity().getApplication())).getCustomTypeface(), (ViewGroup) view);

        // The tracker may be null, so the screen view is sent only when one exists.
        if(((WOFAActivity) getActivity()).getmGaTracker() != null){
            ((WOFAActivity) getActivity()).getmGaTracker().setScreenName("HomeMyPlayers Screen");
            ((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Show help if is first time
        if (!prefs.getBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), false)) {
            ((HomeActivity) getActivity()).showHomeHelp(GeneralEnums.HELP_MAIN_DISPLAYED);
            // The flag is written right after the help is shown, so later visits skip the help;
            // apply saves without blocking the UI thread.
            prefs.edit().putBoolean(GeneralEnums.HELP_MAIN_DISPLAYED.toString(), true).apply();
        }

        return view;
    }

    /**
     * Set image dimensions to paint inside the current viewpager
     */
    private void setDimsPicInViewPager() {
        // Sizes are read from the pager child at the index returned by getCurrentItem; this method
        // is called from the flip-in end listener, after the pager has been made visible.
        dimImagePlayer = new int[2];
        dimImagePlayer[0] =
                mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_my_player).getWidth();
        dimImagePlayer[1] =
                mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_my_player).getHeight();

        dimImageClub = new int[2];
        dimImageClub[0] =
                mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_team_my_player).getWidth();
        dimImageClub[1] =
                mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_team_my_player).getHeight();

        dimImageCountry = new int[2];
        dimImageCountry[0] =
                mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_my_player_country).getWidth();
        dimImageCountry[1] =
                mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_my_player_country).getHeight();

        // The size of the first last-game team image is reused for all four match images, last and
        // next games alike.
        dimImageMatches = new int[2];
        dimImageMatches[0] =
                mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_last_game_team_1).getWidth();
        dimImageMatches[1] =
                mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_last_game_team_1).getHeight();

        ((MyPlayersAdapter) mPager.getAdapter()).setDimImagePlayer(dimImagePlayer);
        ((MyPlayersAdapter) mPager.getAdapter()).setDimImageClub(dimImageClub);
        ((MyPlayersAdapter) mPager.getAdapter()).setDimImageCountry(dimImageCountry);
        ((MyPlayersAdapter) mPager.getAdapter()).setDimImageMatches(dimImageMatches);

        // fillAfter keeps the views at the final frame of the fade instead of resetting them when
        // the animation ends.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        anim.setFillAfter(true);

        // Covers only the pages the ViewPager has as children right now; each image view's tag
        // holds the string passed to searchForImageUI as both first and third argument.
        for (int i = 0; i < mPager.getChildCount(); i++) {

            // Tags are cast to String, so every one of these image views must carry a String tag
            // or null.
            String tagUrlClub = (String) mPager.getChildAt(i).findViewById(R.id.img_team_my_player).getTag();
            String tagUrlCountry = (String) mPager.getChildAt(i).findViewById(R.id.img_my_player_country).getTag();
            String tagUrlPlayer = (String) mPager.getChildAt(i).findViewById(R.id.img_my_player).getTag();
            String tagUrlTeam1LastMatch = (String) mPager.getChildAt(i).findViewById(R.id.img_last_game_team_1).getTag();
            String tagUrlTeam2LastMatch = (String) mPager.getChildAt(i).findViewById(R.id.img_last_game_team_2).getTag();
            String tagUrlTeam1NextMatch = (String) mPager.getChildAt(i).findViewById(R.id.img_next_game_team_1).getTag();
            String tagUrlTeam2NextMatch = (String) mPager.getChildAt(i).findViewById(R.id.img_next_game_team_2).getTag();

            // Set images
            GeneralUtilitiesWOFA.searchForImageUI(tagUrlPlayer,
                    (ImageView) mPager.getChildAt(i).findViewById(R.id.img_my_player),
                    tagUrlPlayer, GeneralEnums.FIT, dimImagePlayer
            );

            // The four match images share the dimImageMatches size measured above.
            GeneralUtilitiesWOFA.searchForImageUI(tagUrlTeam1LastMatch,
                    (ImageView) mPager.getChildAt(i).findViewById(R.id.img_last_game_team_1),
                    tagUrlTeam1LastMatch, GeneralEnums.FIT, dimImageMatches
            );

            GeneralUtilitiesWOFA.searchForImageUI(tagUrlTeam2LastMatch,
                    (ImageView) mPager.getChildAt(i).findViewById(R.id.img_last_game_team_2),
                    tagUrlTeam2LastMatch, GeneralEnums.FIT, dimImageMatches
            );

            GeneralUtilitiesWOFA.searchForImageUI(tagUrlTeam1NextMatch,
                    (ImageView) mPager.getChildAt(i).findViewById(R.id.img_next_game_team_1),
                    tagUrlTeam1NextMatch, GeneralEnums.FIT, dimImageMatches
            );

            GeneralUtilitiesWOFA.searchForImageUI(tagUrlTeam2NextMatch,
                    (ImageView) mPager.getChildAt(i).findViewById(R.id.img_next_game_team_2),
                    tagUrlTeam2NextMatch, GeneralEnums.FIT, dimImageMatches
            );

            GeneralUtilitiesWOFA.searchForImageUI(tagUrlClub,
                    (ImageView) mPager.getChildAt(i).findViewById(R.id.img_team_my_player),
                    tagUrlClub, GeneralEnums.FIT, dimImageClub
            );

            GeneralUtilitiesWOFA.searchForImageUI(tagUrlCountry,
                    (ImageView) mPager.getChildAt(i).findViewById(R.id.img_my_player_country),
                    tagUrlCountry, GeneralEnums.FIT, dimImageCountry
            );

            // Every page shows its images; on the current page the player and the four match
            // images also fade in below.
            mPager.getChildAt(i).findViewById(R.id.img_my_player).setVisibility(View.VISIBLE);
            // Visibility is set on every child page, while the fade below runs only on the current
            // one.
            mPager.getChildAt(i).findViewById(R.id.img_last_game_team_1).setVisibility(View.VISIBLE);
            mPager.getChildAt(i).findViewById(R.id.img_last_game_team_2).setVisibility(View.VISIBLE);
            mPager.getChildAt(i).findViewById(R.id.img_next_game_team_1).setVisibility(View.VISIBLE);
            mPager.getChildAt(i).findViewById(R.id.img_next_game_team_2).setVisibility(View.VISIBLE);
            mPager.getChildAt(i).findViewById(R.id.img_team_my_player).setVisibility(View.VISIBLE);
            mPager.getChildAt(i).findViewById(R.id.img_my_player_country).setVisibility(View.VISIBLE);
        }

        // One Animation instance drives the five views of the current page, so they fade together;
        // the club and country images get no fade.
        mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_my_player).startAnimation(anim);
        mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_last_game_team_1).startAnimation(anim);
        mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_last_game_team_2).startAnimation(anim);
        mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_next_game_team_1).startAnimation(anim);
        mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_next_game_team_2).startAnimation(anim);

    }

    /**
     * Store the players in the application cache, keyed by player id
     *
     * @param arrayPlayers JsonArray with players info
     */
    @Override
    public void setPlayersCache(JSONArray arrayPlayers) {
        // An empty array leaves the shared table unchanged.
        int length = arrayPlayers.length();

        // The table belongs to the application object, so players cached here stay available to
        // other screens after this fragment is gone.
        Hashtable<Integer, JSONObject> hashPlayers = ((ApplicationWOFA)
                getActivity().getApplication()).getHashMyPlayers();

        // Entries are keyed by integer player id, and a repeated id overwrites the earlier player,
        // so the last one in the array wins.
        for (int i = 0; i < length; i++) {
            try {
                hashPlayers.put(
                        arrayPlayers.getJSONObject(i).getInt(
                                HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()),
                        arrayPlayers.getJSONObject(i)
                );
            } catch (JSONException e) {
                // A player whose entry or id can't be read is skipped, and the loop goes on with
                // the next index.
                System.out.println("exception catch trying to put player #" + i + " in hashTable");
            }
        }
    }

    /**
     * Set every list with content only if it exist
     *
     * @param myPlayersList JSONObject with players info
     */
    private void loadDataAdapters(final JSONObject myPlayersList){
        // A JSONException at any step ends the rest of this method and is only printed; for
        // example, a response without the user object leaves the HUD coins and level unset.
        try {

            // Set animation listeners (show players - show status bar - show background)

            animFlipIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                // Shows the pager once it has slid in, then measures images the first time only;
                // with an empty player list getChildAt returns null, and the resulting exception
                // is swallowed here.
                @Override
                public void onAnimationEnd(Animation animation) {
                    try{
                        view.findViewById(R.id.pager_my_players).setVisibility(View.VISIBLE);
                        if(dimImagePlayer == null)
                            setDimsPicInViewPager();
                    } catch (Exception e){}
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The HUD becomes visible only after its slide-in finishes; if the fragment is
            // detached, getActivity returns null and the exception is swallowed.
            animFromTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try{
                        getActivity().findViewById(R.id.layout_hud_progress).setVisibility(View.VISIBLE);
                    }catch (Exception e){}
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Reveals the background image only after its slide-up animation completes.
            grass.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try{
                        view.findViewById(R.id.img_bkg_my_players).setVisibility(View.VISIBLE);
                    }catch (Exception e){}
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            // Set MyPlayersList globally
            ((HomeActivity) getActivity()).setMyPlayersList(myPlayersList);

            // Set users in my MyPlayers Adapter
            JSONArray playersArray =
                    myPlayersList.getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString());

            // The players are cached before the adapter is built from the same array.
            setPlayersCache(playersArray);
            // The adapter gets this fragment and the players array; the four null arguments are
            // passed as they stand.
            adapter = new MyPlayersAdapter(this, playersArray, null, null, null, null);
            mPager = (ViewPager) view.findViewById(R.id.pager_my_players);
            mPager.setAdapter(adapter);

            // The indicator must be bound to the pager after the adapter is set, so it has pages
            // to draw icons for.
            mIndicator = (IconPageIndicator) view.findViewById(R.id.indicator_my_players);
            mIndicator.setViewPager(mPager);
            // The adapter itself is cast to OnPageChangeListener, so MyPlayersAdapter must
            // implement it or this line throws ClassCastException, which the JSONException catch
            // doesn't handle.
            mIndicator.setOnPageChangeListener((ViewPager.OnPageChangeListener) mPager.getAdapter());

            // Show players and status bar
            view.findViewById(R.id.pager_my_players).startAnimation(animFlipIn);
            // The pager and the background start their animations together; each listener reveals
            // its own view when it ends.
            view.findViewById(R.id.img_bkg_my_players).startAnimation(grass);

            ((ApplicationWOFA) getActivity().getApplicationContext()).setUserObject(
                    myPlayersList.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()));
            // The same user object is also stored on the application; the money string is then
            // parsed as an int and printed with grouping, so "1234567" shows as "1,234,567" where
            // the locale uses commas.
            user = myPlayersList.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());

            // Set HUD user values
            getActivity().findViewById(R.id.layout_status).setOnClickListener((HomeActivity) getActivity());
            ((TextView) getActivity().findViewById(R.id.text_coins_indicator)).setText(
                    String.format(
                            "%,d",
                            Integer.parseInt(user.getString(HTTPValues.VAR_IN_JSON_MONEY.getString()))
                    ));
            ((TextView) getActivity().findViewById(R.id.text_progress))
                    .setText(calculateLevel(user.getString(HTTPValues.VAR_IN_JSON_EXPERIENCE.getString())));

            // A missing unread-notification count throws JSONException, which ends the method
            // before the HUD animation starts.
            int numNewNotif = myPlayersList.getInt(
                    HTTPValues.VAR_IN_JSON_UNREAD_NOTIF.getString());

            // A count of zero hides both the badge image and its number.
            if (numNewNotif == 0) {
                getActivity().findViewById(R.id.img_notif_number).setVisibility(View.GONE);
                getActivity().findViewById(R.id.text_notif_number).setVisibility(View.GONE);
            } else {
                getActivity().findViewById(R.id.img_notif_number).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.text_notif_number).setVisibility(View.VISIBLE);
                // Counts from 1 to 9 are shown as they are, and any higher count is capped as
                // text, so 12 shows "+9".
                if (!(numNewNotif > 9)) {
                    ((TextView) getActivity().findViewById(R.id.text_notif_number)).setText(
                            String.valueOf(numNewNotif)
                    );
                } else {
                    ((TextView) getActivity().findViewById(R.id.text_notif_number)).setText(
                            "+9"
                    );
                }
            }

            // Starting this animation is the step that finally makes the HUD visible, through the
            // animFromTop end listener.
            getActivity().findViewById(R.id.layout_hud_progress).startAnimation(animFromTop);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calculate club level based on the user experience
     *
     * @return Level user
     */
    public String calculateLevel(String experienceValue) {
        // A non-numeric string throws NumberFormatException, which this method doesn't catch.
        int experience = Integer.parseInt(experienceValue);
        // Experience up to 9, negatives included, is level 0; after that each 30 points is one
        // level with integer division: 10 gives (0/30)+1 = 1, 39 gives 1, 40 gives (30/30)+1 = 2,
        // 100 gives (90/30)+1 = 4.
        return (experience <= 9) ? "0" : String.valueOf((experience - 10) / 30 + 1);
    }


    /**
     * Show Dialog saying that the game wasn't started nor it is allowed
     */
    public void displayNotAllowedGame(){
        // Reuses the cancel-bet dialog layout, with new title and subtitle texts and its button
        // row hidden, as an information-only message.
        try {
            View dialogView =
                    getActivity().getLayoutInflater().inflate(R.layout.dialog_cancel_bet, null);

            // This return button is the only way to close the dialog, because the dialog is made
            // non-cancelable below.
            Button buttonReturn = (Button) dialogView.findViewById(R.id.button_cancel_return_bet);

            final Dialog connectionDialog = new Dialog(getActivity());
            connectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            connectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT)
            );
            connectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // Back presses and outside taps don't close the dialog.
            connectionDialog.setCancelable(false);

            buttonReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectionDialog.dismiss();
                }
            });

            ((TextView) dialogView.findViewById(R.id.text_title_cancel_bet)).setText(
                    R.string.text_game_not_started_nor_allowed_title);
            ((TextView) dialogView.findViewById(R.id.text_subtitle_cancel_bet)).setText(
                    R.string.text_game_not_started_nor_allowed_desc);
            connectionDialog.setContentView(dialogView);

            // Hides the dialog's button layout after the content is set, leaving the return button
            // to dismiss it.
            dialogView.findViewById(R.id.layout_buttons_dialog_cancel_bet).setVisibility(View.GONE);

            GeneralUtilitiesWOFA.setTypeFace(
                    ((ApplicationWOFA) (getActivity().getApplication()))
                            .getCustomTypeface(), (ViewGroup) dialogView
            );

            // If the activity's window is gone, show throws BadTokenException; it and any other
            // failure are swallowed, so no dialog appears.
            connectionDialog.show();

        } catch (WindowManager.BadTokenException badTokenException) {
        } catch (Exception e){}

    }

    /**
     * Opens the make a bet gui, or asks to retry if there is no network
     *
     * @param matchResponse Game info
     * @throws JSONException
     */
    private void goToBetMatch(final JSONObject matchResponse) throws JSONException{

        // Without a network, the user is offered a retry whose callable calls this method again
        // with the same response, so the check is repeated before opening the screen.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(getActivity())) {

            ((WOFAActivity) (getActivity())).displayNoNetworkMessage(
                    getActivity(),
                    new Callable<Void>() {
                        // The retry keeps its own reference to the response so the repeated call
                        // gets the same data.
                        JSONObject response = matchResponse;

                        @Override
                        public Void call() throws Exception {
                            goToBetMatch(response);
                            return null;
                        }
                    }
            );

        } else {
            // The player on the current adapter page and the user and game-info sub-objects are
            // passed as JSON strings; a missing user or game-info key throws JSONException to the
            // caller.
            Intent intent = new Intent(getActivity(), BetActivity.class);
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_SELECTED.toString(), adapter.getCurrentObject().toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()).toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_GAME_INFO.getString()).toString());
            // A match not started may come without goal bets yet: the bet screen then starts empty.
            JSONObject goalBets = matchResponse.optJSONObject(HTTPValues.VAR_IN_JSON_GOAL_BETS.getString());
            // When the goal-bets object is absent, an empty JSON object string is sent instead.
            intent.putExtra(GeneralEnums.EXTRA_JSON_BET.toString(),
                    goalBets != null ? goalBets.toString() : "{}");

            ((HomeActivity) getActivity()).setShouldDisplayInterstitial(true);
            // The interstitial flag is set on HomeActivity just before the bet screen starts.
            startActivity(intent);

            // The button-press event is sent only when a tracker exists.
            if (((WOFAActivity) getActivity()).getmGaTracker() != null)
                ((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go betMatch")
                        .build());
        }
    }

    /**
     * Opens the running match gui, or asks to retry if there is no network
     *
     * @param matchResponse Game info
     * @throws JSONException
     */
    private void goToRunningMatch(final JSONObject matchResponse) throws JSONException{

        // Same retry pattern as goToBetMatch: the callable repeats this method, and with it the
        // network check.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(getActivity())) {
            ((WOFAActivity) (getActivity())).displayNoNetworkMessage(
                    getActivity(),
                    new Callable<Void>() {
                        JSONObject response = matchResponse;

                        @Override
                        public Void call() throws Exception {
                            goToRunningMatch(response);
                            return null;
                        }
                    }
            );
        } else {

            Intent intent = new Intent(getActivity(), GameInCourseActivity.class);
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_SELECTED.toString(), adapter.getCurrentObject().toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()).toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_GAME_INFO.getString()).toString());
            // Unlike the bet screen, a running match requires goal bets and goals from the game;
            // either missing throws JSONException before the screen starts.
            intent.putExtra(GeneralEnums.EXTRA_JSON_BET.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_GOAL_BETS.getString()).toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_GOALS.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_GOAL_FROM_GAME.getString()).toString());

            // optJSONObject returns null for a missing key instead of throwing, so the extra is
            // simply left out when the five-minute bet is absent.
            JSONObject fiveMinsBet = matchResponse.optJSONObject(HTTPValues.VAR_IN_JSON_FIVE_MINUTES_BET.getString());

            if(fiveMinsBet != null) // May be null
                intent.putExtra(GeneralEnums.EXTRA_JSON_FIVE_MINUTES_BET.toString(), fiveMinsBet.toString());

            // This path sets no interstitial flag, while the bet and finished paths do.
            startActivity(intent);

            if (((WOFAActivity) getActivity()).getmGaTracker() != null)
                ((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go runningMatch")
                        .build());
        }
    }

    /**
     * Opens the finished game gui, or asks to retry if there is no network
     *
     * @param matchResponse Game info
     * @throws JSONException
     */
    private void goToFinishedMatch(final JSONObject matchResponse) throws JSONException{

        // Offline, the retry callable repeats this method with the same response.
        if (!GeneralUtilitiesWOFA.isNetworkAvailable(getActivity())) {
            ((WOFAActivity) (getActivity())).displayNoNetworkMessage(
                    getActivity(),
                    new Callable<Void>() {
                        JSONObject response = matchResponse;

                        @Override
                        public Void call() throws Exception {
                            goToFinishedMatch(response);
                            return null;
                        }
                    }
            );
        } else {

            Intent intent = new Intent(getActivity(), LastGameActivity.class);
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_SELECTED.toString(), adapter.getCurrentObject().toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_USER_INFO.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()).toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_INFO.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_GAME_INFO.getString()).toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_BET.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_GOAL_BETS.getString()).toString());
            // The win report is read as an array, unlike the other payloads, which are objects.
            intent.putExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS.toString(),
                    matchResponse.getJSONArray(HTTPValues.VAR_IN_JSON_WIN_REPORT.getString()).toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS_GAME.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_WIN_REPORT_GAME.getString()).toString());
            // optString yields an empty string when the total is missing, so only this value is
            // optional here; every other key throws when absent.
            intent.putExtra(GeneralEnums.EXTRA_JSON_WIN_REPORTS_TOTAL_GAME.toString(),
                    matchResponse.optString(HTTPValues.VAR_IN_JSON_WIN_REPORT_TOTAL_GAME.getString()).toString());
            intent.putExtra(GeneralEnums.EXTRA_JSON_PLAYER_MATCH_GOALS.toString(),
                    matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_GOAL_FROM_GAME.getString()).toString());

            ((HomeActivity) getActivity()).setShouldDisplayInterstitial(true);
            // The interstitial flag is set before the finished-match screen starts.
            startActivity(intent);

            if (((WOFAActivity) getActivity()).getmGaTracker() != null)
                ((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
                        .setAction("button_press")
                        .setLabel("Go finishedMatch")
                        .build());
        }

    }

    /**
     * Parse JSONObject from server to take the correct action based on the game status
     *
     * @param matchResponse Game info
     */
    private void goToBetOrMatch(final JSONObject matchResponse) {

        try {

            // The network is checked before parsing, and the retry re-runs the whole status
            // decision, not only the chosen screen.
            if (!GeneralUtilitiesWOFA.isNetworkAvailable(getActivity())) {
                ((WOFAActivity) (getActivity())).displayNoNetworkMessage(
                        getActivity(),
                        new Callable<Void>() {
                            JSONObject response = matchResponse;

                            @Override
                            public Void call() throws Exception {
                                goToBetOrMatch(response);


                                return null;
                            }
                        }
                );
            } else {

                // The game-info object holds both the status and, for games not yet started, the
                // time left to bet.
                JSONObject matchInfo = matchResponse.getJSONObject(HTTPValues.VAR_IN_JSON_GAME_INFO.getString());
                final String gameStatus = matchInfo.getString(HTTPValues.VAR_IN_JSON_GAME_STATUS.getString());
                System.out.println("gameStatus: " + gameStatus);
                // compareTo returning zero is used as string equality against each known status
                // value.
                if (gameStatus.compareTo(HTTPValues.VAL_IN_JSON_GAME_STATUS_NOT_STARTED.getString()) == 0) {
                    long timeLeftForBet = matchInfo.getLong(HTTPValues.VAR_IN_JSON_TIME_LEFT_BET.getString());
                    // Zero time left shows the not-allowed dialog; any other value, negative ones
                    // too, opens the bet screen.
                    if (timeLeftForBet == 0) {
                        displayNotAllowedGame();
                    } else {
                        goToBetMatch(matchResponse);
                    }
                } else if (gameStatus.compareTo(HTTPValues.VAL_IN_JSON_GAME_STATUS_IN_COURSE.getString()) == 0){
                    goToRunningMatch(matchResponse);
                } else if (gameStatus.compareTo(HTTPValues.VAL_IN_JSON_GAME_STATUS_FINISHED.getString()) == 0) {
                    // A status matching none of the three values does nothing.
                    goToFinishedMatch(matchResponse);
                }

            }
        } catch (JSONException e) {
            // JSONException from this method or from the goTo methods it calls ends up here and is
            // only printed.
            e.printStackTrace();
        }
    }

    /**
     * Display correct info based on the service response
     *
     * @param serviceURL Service called
     * @param response   JSONObject with the desired info
     */
    @Override
    public void taskSucess(HTTPValues serviceURL, Object response) {
        // The response is cast to JSONObject for both handled services; other service values are
        // ignored.
        switch (serviceURL) {

            case SERVICE_GET_HOME_PLAYERS:
                loadDataAdapters((JSONObject) response);
                break;

            case SERVICE_GET_GAME_STATUS:
                System.out.println("get game status");
                goToBetOrMatch((JSONObject) response);
                break;

            default:
                break;
        }
    }

    /**
     * Display correct info based on the service response
     *
     * @param serviceURL Service called when error ocurred
     * @param response     Value that is returned (may be null)
     * @param exception Exception thrown during execution
     */
    @Override
    public void taskUnsuccess(HTTPValues serviceURL, Object response, Exception exception, int jsonErrorCode) {
        // Failures are handled per service, and other service values are ignored.
        switch (serviceURL) {
            case SERVICE_GET_HOME_PLAYERS:
                System.out.println("the cow bite you, retry!");
                // The user is offered to download the players again.
                ((WOFAActivity) getActivity()).displayNoNetworkMessage(getActivity(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // A new task is made for the retry instead of reusing the first one, since
                        // an AsyncTask can be executed only once.
                        new DownloadMyPlayersTask(HomeFragmentMyPlayers.this, HTTPValues.SERVICE_GET_HOME_PLAYERS).execute(userId, userToken);
                        return null;
                    }
                });
                // The stack trace is printed after the retry prompt is shown.
                exception.printStackTrace();
                break;

            case SERVICE_GET_GAME_STATUS:
                try {
                    // Falls back to the bet screen with the current adapter page's object as the
                    // match response; goToBetMatch reads the user and game-info objects from it,
                    // and a JSONException when they are absent is caught below.
                    goToBetMatch(((MyPlayersAdapter) mPager.getAdapter()).getCurrentObject());
                } catch (JSONException e) {
                    System.out.println("ERROR forzando ir a apuesta desde taskUsucess");
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Each time the fragment resumes, HomeActivity refreshes the user data.
        super.onResume();
        System.out.println("HomeFragmentMyPlayers resume!!");
        ((HomeActivity) getActivity()).refreshUserData();
    }


}
