/*
 * Runs the last registration screen, where the two chosen players slide in and a gold player is
 * drawn by a picture shuffle. Data comes from RegisterActivity on first creation or from the saved
 * Bundle later, and fills the ids, the candidate list and its bitmaps. Every step after
 * onCreateView is chained through onAnimationEnd: bronze, silver and gold slide in, then a click
 * starts the shuffle, stop, announcement and done button in that order. The done click marks setup
 * finished in preferences and opens HomeActivity.
 */
package com.miviza.wofa.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fragment used after manager selects the two assigned players.
 * 
 *
 */
public class FinalRegisterFragment extends WOFAFragment implements Animation.AnimationListener, View.OnClickListener{
	
	/**
	 * Root view from onCreateView; every animation callback and click handler finds its child
	 * views through it, so they must run after onCreateView.
	 */
	View view;
	/**
	 * Gold candidates as JSON; each entry gives a player id and a nested photo object whose small
	 * photo path names the picture file.
	 */
	JSONArray listGold;
	
	/**
	 * Candidate bitmaps in listGold order, appended by every loadGoldPics call; a candidate that
	 * fails to load adds nothing, so the list can be shorter than listGold.
	 */
	ArrayList<Bitmap> listBitmapRandom = new ArrayList<>();
	/**
	 * Index of the next picture shown on a shuffle repeat; reset to 0 when the shuffle starts.
	 */
	int countRepeatRandomGold = 0;
	
	Animation animPlayersSelected1;
	Animation animPlayersSelected2;
	Animation animPlayersSelected3;
	Animation animRandomGold;
	Animation animStartRandom;
	Animation animStopRandom;
	Animation animFlipInFromBottom;
	Animation animFinishRegisterAnnounce;
	
	/**
	 * Set from listGold.length(); bounds the picture loading loop and is the shuffle's repeat
	 * count.
	 */
	int topCountRepeat = 0;
	
	/**
	 * The gold value is compared against candidate ids; the bronze and silver values hold the
	 * small photo value of each selected player and go to searchForImageUI.
	 */
	String goldPlayerAssignedId;
	String bronzePlayerAssignedId;
	String silverPlayerAssignedId;
	
	/**
	 * Picture of the candidate matching goldPlayerAssignedId; stays null if none matched or its
	 * load failed.
	 */
	Bitmap bitmapGoldAssigned;
	
	/**
	 * Set on the first shuffle click so later clicks are ignored.
	 */
	boolean randomUsed = false;
		
	/**
	 * Neither service callback changes this screen, so both are left empty.
	 */
	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {
	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {		
	}
	
	/**
	 * Saves the candidate list as a JSON string plus the three values, read back in onCreateView
	 * and onActivityCreated.
	 */
	@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("listGold", listGold.toString());
			outState.putString("goldPlayerAssignedId", goldPlayerAssignedId);
			outState.putString("bronzePlayerAssignedId", bronzePlayerAssignedId);
			outState.putString("silverPlayerAssignedId", silverPlayerAssignedId);
			
			System.out.println("VALORES GRABADOS EN onSaveInstanceState");
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The instance is kept across configuration changes, so fields such as the loaded
			// bitmaps survive with it.
			setRetainInstance(true);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
	        // Any parse failure while restoring is swallowed and leaves the fields as they were.
	        if (savedInstanceState != null) {
	        	Toast.makeText(getActivity(), "restore", Toast.LENGTH_SHORT).show();
	        	// Restore last state.
	        	try{
		            listGold = new JSONArray(savedInstanceState.getString("listGold"));
		            goldPlayerAssignedId = savedInstanceState.getString("goldPlayerAssignedId");
		            bronzePlayerAssignedId = savedInstanceState.getString("bronzePlayerAssignedId");
		            silverPlayerAssignedId = savedInstanceState.getString("silverPlayerAssignedId");
		            
		    		// Appends the candidate bitmaps again, on top of any already in
		    		// listBitmapRandom.
		    		loadGoldPics();
	        	}catch(Exception e) { }
	        	}
		}

		@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_finish_register, container,
				false);
		
		// These three views stay hidden until later steps of the animation chain bring them in.
		view.findViewById(R.id.layout_players_selected_announce).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.layout_click_here_choose).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.img_done_button).setVisibility(View.INVISIBLE);

		// Load Animations that come from right for the three selected players.
		animPlayersSelected1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.from_right_in);
		animPlayersSelected2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.from_right_in);
		animPlayersSelected3 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.from_right_in);
		animRandomGold = AnimationUtils.loadAnimation(getActivity(),
				R.anim.to_bottom_itself_repeat);
		animFinishRegisterAnnounce = AnimationUtils.loadAnimation(getActivity(),
				R.anim.from_left_in);

		// We set this listener to be able to launch next animation when current one ends.
		animPlayersSelected1.setAnimationListener(this);
		animPlayersSelected2.setAnimationListener(this);
		animPlayersSelected3.setAnimationListener(this);
		// Flip in from bottom animation of indication for onClick randomize for gold assignation.
		animFlipInFromBottom = AnimationUtils.loadAnimation(getActivity(),
				R.anim.from_bottom_in_bounce);

		// Start individual animations.
		view.findViewById(R.id.layout_bronze).startAnimation(
				animPlayersSelected1);
		// Staggered starts of 0, 200 and 400 ms make bronze, silver and gold arrive one after
		// another.
		animPlayersSelected2.setStartOffset(200);
		view.findViewById(R.id.layout_silver).startAnimation(
				animPlayersSelected2);
		animPlayersSelected3.setStartOffset(400);
		view.findViewById(R.id.layout_gold).startAnimation(
				animPlayersSelected3);

		view.findViewById(R.id.img_done_button).setOnClickListener(this);
		
		// On first creation the data is read from the host, which must be a RegisterActivity or
		// the casts fail.
		if(savedInstanceState==null){
		listGold = ((RegisterActivity) getActivity()).getListGold();
		// Set assigned ids for each color and each player.
		goldPlayerAssignedId = ((RegisterActivity) getActivity()).getGoldPlayerAssigned().optString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString());
		bronzePlayerAssignedId = ((RegisterActivity) getActivity()).getBronzePlayerSelected().optJSONObject(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString()).optString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL.getString());
		silverPlayerAssignedId = ((RegisterActivity) getActivity()).getSilverPlayerSelected().optJSONObject(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO.getString()).optString(HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL.getString());
		}else{
			try{
	            listGold = new JSONArray(savedInstanceState.getString("listGold"));
	            goldPlayerAssignedId = savedInstanceState.getString("goldPlayerAssignedId");
	            bronzePlayerAssignedId = savedInstanceState.getString("bronzePlayerAssignedId");
	            silverPlayerAssignedId = savedInstanceState.getString("silverPlayerAssignedId");
        	}catch(Exception e) { }
			}
		
		topCountRepeat = listGold.length();
		
		// Must run after topCountRepeat is set, since that count bounds its loop.
		loadGoldPics();
		
		// Persist user progress in preferences of the app
		SharedPreferences prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		// apply writes asynchronously; both keys record that registration reached the gold
		// assignment step.
		prefs.edit().putString(GeneralEnums.USER_PROGRESS_REGISTER.toString(), GeneralEnums.REGISTER_GOLD_ASSIGN_SCREEN.toString()).apply();
		prefs.edit().putString(GeneralEnums.REGISTER_STATE.toString(), GeneralEnums.SELECTING_GOLD_PAYER.toString()).apply();
		
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(),
				(ViewGroup) view);

		return view;
	}
	
	/**
	 * Loads each candidate's picture from storage by the last path segment of its small photo
	 * path, e.g. "x/y/p12.png" gives "p12.png". A failing candidate is logged and skipped without
	 * stopping the loop.
	 */
	private void loadGoldPics(){
		// Re-get bitmaps to be reused.
				for (int i = 0; i < topCountRepeat; i++) {
					try {
						String[] urlToken = listGold.optJSONObject(i)
								.optJSONObject(
										HTTPValues.VAR_IN_JSON_PLAYER_PHOTO
												.getString())
								.optString(
										HTTPValues.VAR_IN_JSON_PLAYER_PHOTO_SMALL
												.getString()).split("/");
						listBitmapRandom.add(GeneralUtilitiesWOFA
								.getBitmapFromSD(urlToken[(urlToken.length - 1)]));
						// The candidate whose player id matches the assigned gold id, ignoring
						// case, becomes the picture shown when the shuffle stops: the one just added.
						if(listGold.optJSONObject(i).optString(HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()).equalsIgnoreCase(goldPlayerAssignedId)){
							System.out.println("Match Gold! : "+listGold.optJSONObject(i).toString());
							bitmapGoldAssigned = listBitmapRandom.get(listBitmapRandom.size() - 1);
						}
					} catch (Exception e) {
						Log.e("Images",
								e.getMessage() != null ? e.getMessage()
										: "no desc");
					}
				}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each finished animation starts the next step; identity comparison tells the shared
		// listener which step ended.
		if (animation == animPlayersSelected1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTargetDensity = getActivity().getResources()
					.getDisplayMetrics().densityDpi;
			Bitmap bitmap = BitmapFactory.decodeResource(
					getActivity().getResources(), R.drawable.inicio_wofa_28,
					options);
			// Target size is the frame drawable decoded at screen density minus 5dp per axis; a
			// 200px drawable at density 2.0 gives 190px.
			int dim[] = new int[] {
					bitmap.getWidth()
							- (int) (getActivity()
									.getResources().getDisplayMetrics().density * 5),
					bitmap.getHeight()
							- (int) (getActivity()
									.getResources().getDisplayMetrics().density * 5) };
			System.out.println("hijueputas dimensiones de la gran puta mierda: "+dim[0]+" "+dim[1]);
			GeneralUtilitiesWOFA.searchForImageUI(bronzePlayerAssignedId,
					(ImageView) view
							.findViewById(R.id.img_placeholder_finish_bronze),
					bronzePlayerAssignedId, GeneralEnums.FIT, dim);
		} else if (animation == animPlayersSelected2) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTargetDensity = getActivity().getResources()
					.getDisplayMetrics().densityDpi;
			Bitmap bitmap = BitmapFactory.decodeResource(
					getActivity().getResources(), R.drawable.inicio_wofa_28,
					options);
			int dim[] = new int[] {
					bitmap.getWidth()
							- (int) (getActivity()
									.getResources().getDisplayMetrics().density * 5),
					bitmap.getHeight()
							- (int) (getActivity()
									.getResources().getDisplayMetrics().density * 5) };
			GeneralUtilitiesWOFA.searchForImageUI(silverPlayerAssignedId,
					(ImageView) view
							.findViewById(R.id.img_placeholder_finish_silver),
					silverPlayerAssignedId, GeneralEnums.FIT, dim);
		} else if (animation == animPlayersSelected3) {
			// Coordinates in screen of layout center.
			int[] location = new int[2];
			// Centres the indication under the gold background: background at x=100 and 200px wide
			// gives centre 200, and a 120px indication starts at x=140, with y at the background's
			// bottom edge.
			view.findViewById(R.id.img_gold_bkg).getLocationOnScreen(
					location);
			int xLayoutFrom = location[0]
					+ view.findViewById(R.id.img_gold_bkg)
							.getWidth() / 2;
			int xLayoutTo = xLayoutFrom
					- view.findViewById(R.id.layout_click_here_choose)
							.getWidth() / 2;
			int yLayoutFrom = location[1]
					+ view.findViewById(R.id.img_gold_bkg).getHeight();

			// Set coordinates of indication.
			view.findViewById(R.id.layout_click_here_choose).setX(
					xLayoutTo);
			view.findViewById(R.id.layout_click_here_choose).setY(
					yLayoutFrom);

			view.findViewById(R.id.layout_click_here_choose).startAnimation(animFlipInFromBottom);
			// The shuffle click is enabled only once the gold frame has finished sliding in.
			view.findViewById(R.id.img_placeholder_gold_assigned).setOnClickListener(this);
		} else if (animation==animStartRandom) {
			// Shuffle phase: the repeating animation whose repeats swap the pictures.
			view.findViewById(R.id.img_placeholder_gold_assigned).startAnimation(animRandomGold);
		} else if (animation==animRandomGold) {
			view.findViewById(R.id.img_placeholder_gold_assigned).startAnimation(animStopRandom);
			// Final gold picture scaled to the gold frame minus 7dp per axis; a 180px frame at
			// density 2.0 gives 166px. Without the gold player's photo the placeholder is left empty.
			Bitmap bp = bitmapGoldAssigned == null ? null : Bitmap.createScaledBitmap(bitmapGoldAssigned, view.findViewById(R.id.img_gold).getWidth()-(int)(getActivity().getResources().getDisplayMetrics().density * 7), view.findViewById(R.id.img_gold).getHeight()-(int)(getActivity().getResources().getDisplayMetrics().density * 7), false);
			((ImageView) view.findViewById(R.id.img_placeholder_gold_assigned)).setImageBitmap(bp);
			// Attached after the stop animation starts; the listener is still in place when that
			// animation ends, so the chain continues.
			animStopRandom.setAnimationListener(this);
		} else if (animation==animStopRandom) {
			animFinishRegisterAnnounce.setAnimationListener(this);
			// Announcement and a bounce on the gold picture run together; only the announcement's
			// end continues the chain.
			view.findViewById(R.id.layout_players_selected_announce).startAnimation(animFinishRegisterAnnounce);
			view.findViewById(R.id.img_placeholder_gold_assigned).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_bounce));
		} else if (animation==animFinishRegisterAnnounce) {
			Animation anim= AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
			// fillAfter keeps the done button at its zoomed-in end state.
			anim.setFillAfter(true);
			view.findViewById(R.id.img_done_button).startAnimation(anim);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		try {
			// Each repeat shows the next candidate; an index past the list end throws, which is
			// caught and logged.
			if (animation==animRandomGold) {
				((ImageView) view.findViewById(R.id.img_placeholder_gold_assigned))
						.setImageBitmap(listBitmapRandom.get(countRepeatRandomGold));
				countRepeatRandomGold++;
			}
		} catch (Exception e) {
			Log.e("Images", e.getMessage() != null ? e.getMessage()
							: "no desc");
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {	}
	
	/**
	 * Method called onClick the gold menu container to assign gold player.
	 */
	private void onClickRandomGold(){
		// randomUsed makes the shuffle run once per fragment instance.
		if(!randomUsed){
			randomUsed = true;
			view.findViewById(R.id.layout_click_here_choose).startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			animStartRandom = AnimationUtils.loadAnimation(getActivity(), R.anim.to_bottom_itself);
			animStopRandom = AnimationUtils.loadAnimation(getActivity(), R.anim.from_top_itself);
			animStartRandom.setAnimationListener(this);
			animRandomGold.setAnimationListener(this);
			// With 5 candidates the animation repeats 5 times, so 5 repeat callbacks show indices
			// 0 to 4 before the gold picture is set.
			animRandomGold.setRepeatCount(topCountRepeat);
			countRepeatRandomGold = 0;
			view.findViewById(R.id.img_placeholder_gold_assigned).startAnimation(animStartRandom);
		}
	}
	
	/**
	 * Method called after register success and onClick on done button for finalizing procedure.
	 * Method that starts new activity, HomeActivity, so User will start to navigate through the app.
	 */
	private void onClickDoneFirstPlayers(){
		SharedPreferences prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		// commit writes synchronously, so the finished flag is stored before HomeActivity starts
		// and this activity finishes.
		prefs.edit().putBoolean(GeneralEnums.SETUP_FINISHED.toString(), true).commit();
		// Go to Next Screen
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		// The gold placeholder only has this listener once the gold slide-in ends; the done button
		// has it from onCreateView.
		switch (v.getId()) {
		case R.id.img_placeholder_gold_assigned:
			onClickRandomGold();
			break;
		case R.id.img_done_button:
			onClickDoneFirstPlayers();
		default:
			break;
		}
	}
}
