/*
 * Shows the players the user can buy in a ViewPager and lets the user jump to the bronze, silver
 * or gold part of the list. onCreateView reads the stored user id and token and starts
 * DownloadBuyablePlayersTask. The task's result comes back through taskSucess, which either builds
 * the pager with entry animations on first load or only swaps the adapter on a refresh. When the
 * pager's flip-in animation ends, setDimsPicInViewPager measures the image views of the current
 * page and hands the sizes to the adapter, and later refreshes reuse those sizes.
 * checkPositionsCateg records where each category starts in the list, so the indicator clicks can
 * scroll straight there.
 */
package com.miviza.wofa.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.adapter.BuyPlayersAdapter;
import com.miviza.wofa.asynctask.DownloadBuyablePlayersTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.IconPageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPlayersFragment extends WOFASupportFragment implements OnClickListener{	
	View view;
	SharedPreferences prefs;
	private String userId;
	private String userToken;
	Animation grass,animFlipIn,animFromTop;
	/**
	 * Pager index of the first silver and first gold player, set by checkPositionsCateg. If the
	 * list lacks a category, the field keeps its previous value (0 at first). Bronze is taken to
	 * start at index 0.
	 */
	int silverStartPos;
	int goldStartPos;
	int bronzeStartPos=0;
	BuyPlayersAdapter adapter;
	ViewPager mPager;
    IconPageIndicator mIndicator;
    /**
     * Width and height pairs taken from the current page. They stay null until
     * setDimsPicInViewPager runs, and loadDataAdapters checks that null to decide whether to
     * attach the reveal-and-measure listener.
     */
    int[] dimImagePlayer;
    int[] dimImageClub;
    int[] dimImageCountry;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.fragment_buy_players, container, false);
        ((HomeActivity)getActivity()).setScreenStatus(GeneralEnums.TRANSFERENCE_CENTER_BUY_PLAYER);
        prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
    	// Missing preferences fall back to empty strings, which are still passed to the download
    	// task.
    	userToken=prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
    	userId=prefs.getString(GeneralEnums.USER_ID.toString(), "");
    	animFlipIn = AnimationUtils.loadAnimation(getActivity(),R.anim.from_left_in);
    	animFromTop = AnimationUtils.loadAnimation(getActivity(),R.anim.from_top_in);
    	grass = AnimationUtils.loadAnimation(getActivity(),R.anim.from_bottom_grass);
    	// A new view is measured again on its first load, which also reveals its pager.
    	dimImagePlayer=null;
    	// The category indicator row stays hidden until the pager's flip-in animation ends, where
    	// it is made visible again.
    	view.findViewById(R.id.layout_text_categ).setVisibility(View.INVISIBLE);
    	// The result returns through taskSucess or taskUnsuccess tagged
    	// SERVICE_GET_BUYABLE_PLAYERS, which routes to loadDataAdapters.
    	DownloadBuyablePlayersTask task=new DownloadBuyablePlayersTask(BuyPlayersFragment.this,HTTPValues.SERVICE_GET_BUYABLE_PLAYERS);
    	task.setTitle(getString(R.string.text_accessing_transference_center));
    	task.execute(new String[]{userId,userToken});
    	GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA)getActivity().getApplication()).getCustomTypeface(),(ViewGroup)view);
    	view.findViewById(R.id.text_bronze_indicator).setOnClickListener(BuyPlayersFragment.this);
    	view.findViewById(R.id.text_silver_indicator).setOnClickListener(BuyPlayersFragment.this);
    	view.findViewById(R.id.text_gold_indicator).setOnClickListener(BuyPlayersFragment.this);
    	// The flag is written straight after the help is shown, so the help appears only on the
    	// first visit.
    	if(!prefs.getBoolean(GeneralEnums.HELP_BUY_PLAYERS_DISPLAYED.toString(), false)){
    		((HomeActivity)getActivity()).showHomeHelp(GeneralEnums.HELP_BUY_PLAYERS_DISPLAYED);
    		prefs.edit().putBoolean(GeneralEnums.HELP_BUY_PLAYERS_DISPLAYED.toString(),true).apply();
    	}
    	return view;	
	}
	
	/**
	 * Reads sizes from mPager's child at the current item's index, so the pages must already be
	 * laid out; it is called only when the flip-in animation ends. Each page's images are then
	 * loaded from the URL kept in each ImageView's tag, fitted to the measured sizes.
	 */
	private void setDimsPicInViewPager(){
		dimImagePlayer=new int[2];
		dimImagePlayer[0]=mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_player).getWidth();
		dimImagePlayer[1]=mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_player).getHeight();
		dimImageClub=new int[2];
		dimImageClub[0]=mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_team_player).getWidth();
		dimImageClub[1]=mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_team_player).getHeight();
		dimImageCountry=new int[2];
		dimImageCountry[0]=mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_player_country).getWidth();
		dimImageCountry[1]=mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_player_country).getHeight();
		((BuyPlayersAdapter)mPager.getAdapter()).setDimImagePlayer(dimImagePlayer);
		((BuyPlayersAdapter)mPager.getAdapter()).setDimImageClub(dimImageClub);
		((BuyPlayersAdapter)mPager.getAdapter()).setDimImageCountry(dimImageCountry);
		Animation anim=AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_in);
		// Keeps the faded-in state once the animation finishes instead of snapping back.
		anim.setFillAfter(true);
		for(int i=0;i<mPager.getChildCount();i++){			
			String tagUrlClub=(String)mPager.getChildAt(i).findViewById(R.id.img_team_player).getTag();
			String tagUrlCountry=(String)mPager.getChildAt(i).findViewById(R.id.img_player_country).getTag();
			String tagUrlPlayer=(String)mPager.getChildAt(i).findViewById(R.id.img_player).getTag();
			GeneralUtilitiesWOFA.searchForImageUI(tagUrlPlayer,(ImageView)mPager.getChildAt(i).findViewById(R.id.img_player), tagUrlPlayer, GeneralEnums.FIT,dimImagePlayer);
			GeneralUtilitiesWOFA.searchForImageUI(tagUrlClub, (ImageView)mPager.getChildAt(i).findViewById(R.id.img_team_player), tagUrlClub, GeneralEnums.FIT,dimImageClub);
			GeneralUtilitiesWOFA.searchForImageUI(tagUrlCountry, (ImageView)mPager.getChildAt(i).findViewById(R.id.img_player_country), tagUrlCountry, GeneralEnums.FIT,dimImageCountry);
			// Every page shows its images; the current page's also fade in, below.
			mPager.getChildAt(i).findViewById(R.id.img_player).setVisibility(View.VISIBLE);
			mPager.getChildAt(i).findViewById(R.id.img_team_player).setVisibility(View.VISIBLE);
			mPager.getChildAt(i).findViewById(R.id.img_player_country).setVisibility(View.VISIBLE);
		}
		mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_player).startAnimation(anim);
		mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_team_player).startAnimation(anim);
		mPager.getChildAt(mPager.getCurrentItem()).findViewById(R.id.img_player_country).startAnimation(anim);
	}

	/**
	 * Walks the list in order and records an index each time the category value changes to 2 or 3,
	 * so the list is expected to be grouped by category. Example: categories 1,1,2,2,3 give
	 * silverStartPos 2 and goldStartPos 4. A missing category reads as 0 through optInt and
	 * matches the starting value, so it records nothing; if a category reappears later, its later
	 * start overwrites the earlier one.
	 */
	private void checkPositionsCateg(JSONArray array) {
		int length=array.length();
		int categ=0;
		for(int i=0;i<length;i++){
			if(categ!=array.optJSONObject(i).optInt(HTTPValues.VAR_IN_JSON_PLAYER_CATEG.getString())){
				categ=array.optJSONObject(i).optInt(HTTPValues.VAR_IN_JSON_PLAYER_CATEG.getString());
				switch (categ) {
				case 2:
					silverStartPos=i;
					break;
				case 3:
					goldStartPos=i;
					break;
				}
			}
		}
	}

	/**
	 * First-load path: fills the coin counter, wires the reveal listeners, builds the adapter and
	 * starts the entry animations.
	 */
	private void loadDataAdapters(JSONObject myPlayersList) {
		try {		
			// The coin counter is in the activity's layout, not this fragment's view; %,d groups
			// the digits, so 12500 shows as 12,500 in an English locale.
			JSONObject user=myPlayersList.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());
			((TextView)getActivity().findViewById(R.id.text_coins_indicator)).setText(String.format("%,d", Integer.parseInt(user.getString(HTTPValues.VAR_IN_JSON_MONEY.getString()))));
			// Measures only on the first load of the view. Once the sizes are known, the pager is
			// not revealed again through this listener.
			if(dimImagePlayer==null){
				animFlipIn.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						view.findViewById(R.id.pager_all_players).setVisibility(View.VISIBLE);
						view.findViewById(R.id.layout_text_categ).setVisibility(View.VISIBLE);
						setDimsPicInViewPager();
					}
				});
			}
			// The activity's title bar becomes visible only when its drop-in animation ends, and
			// that animation runs only if the bar is not already shown.
			animFromTop.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					getActivity().findViewById(R.id.layout_title_center_transference).setVisibility(View.VISIBLE);
				}
			});
			grass.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// A failed lookup at the end of the grass animation is only logged.
					try{
						view.findViewById(R.id.img_bkg_my_players).setVisibility(View.VISIBLE);
					}catch (Exception e) {
						Log.e("Error",e.getMessage());
					}
				}
			});
			// The sizes are passed as null because nothing has been measured yet; the adapter gets
			// them later through its setters.
			adapter= new BuyPlayersAdapter(BuyPlayersFragment.this, myPlayersList.getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString()),null,null,null);
			mPager= (ViewPager)view.findViewById(R.id.pager_all_players);
			mPager.setAdapter(adapter);
	        // Category starts come from the same array the adapter shows, so they line up with the
	        // pager's indices.
	        checkPositionsCateg(myPlayersList.getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString()));
		    mPager.setOnPageChangeListener(adapter);
			// Starting this animation triggers the listener above, which reveals the pager and
			// measures the images when it ends.
			view.findViewById(R.id.pager_all_players).startAnimation(animFlipIn);
			view.findViewById(R.id.img_bkg_my_players).startAnimation(grass);
			LinearLayout layoutTitle=(LinearLayout)getActivity().findViewById(R.id.layout_title_center_transference);
			if(!layoutTitle.isShown()){
				layoutTitle.startAnimation(animFromTop);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refresh path: builds a new adapter with the sizes already measured and skips the animations.
	 * It expects mPager to have been set by an earlier loadDataAdapters.
	 */
	private void refreshData(JSONObject myPlayersList) {
		try {
			adapter= new BuyPlayersAdapter(BuyPlayersFragment.this, myPlayersList.getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString()),dimImagePlayer,dimImageClub,dimImageCountry);
			mPager.setAdapter(adapter);
	        checkPositionsCateg(myPlayersList.getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString()));
			mPager.setOnPageChangeListener(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {
		// Routes by which request finished; any other service value is ignored.
		switch (serviceURL) {
		case SERVICE_GET_BUYABLE_PLAYERS:
			loadDataAdapters((JSONObject)response);
			break;
		case SERVICE_GET_BUYABLE_PLAYERS_REFRESH:
			refreshData((JSONObject)response);
			break;			
		}
	}

	@Override
	public void refreshPlayersData(JSONObject response) throws JSONException {
		// The response goes only to super; the list itself is fetched again and comes back as
		// SERVICE_GET_BUYABLE_PLAYERS_REFRESH.
		super.refreshPlayersData(response);
		DownloadBuyablePlayersTask task = new DownloadBuyablePlayersTask(this,	HTTPValues.SERVICE_GET_BUYABLE_PLAYERS_REFRESH);
		task.setTitle(getString(R.string.text_refreshing_players_list));
		task.execute(new String[] { userId, userToken });
	}
	
	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,Exception exception, int jsonErrorCode) {
		// Only a failure of the first download prints a message, to standard output; a failed
		// refresh produces no output here.
		switch (serviceURL) {
		case SERVICE_GET_BUYABLE_PLAYERS:
			System.out.println("Error downloading buyable players");
			break;
		}
	}

	/**
	 * Scrolls with a smooth animation to the start of the clicked category, using the positions
	 * from checkPositionsCateg.
	 */
	private void goTolistCategoryPart(View v) {
		switch (v.getId()) {
		case R.id.text_bronze_indicator:
			mPager.setCurrentItem(bronzeStartPos, true);
			break;
		case R.id.text_silver_indicator:
			mPager.setCurrentItem(silverStartPos, true);
			break;
		case R.id.text_gold_indicator:
			mPager.setCurrentItem(goldStartPos, true);
			break;
		}	
	}

	@Override
	public void onClick(View v) {
		// All three indicators go to the same helper, which switches on the view id again.
		switch (v.getId()) {
		case R.id.text_bronze_indicator:
			goTolistCategoryPart(v);
			break;
		case R.id.text_silver_indicator:
			goTolistCategoryPart(v);
			break;
		case R.id.text_gold_indicator:
			goTolistCategoryPart(v);
			break;
		}		
	}
}
