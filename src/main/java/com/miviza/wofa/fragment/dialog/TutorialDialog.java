/*
 * Shows help slides in a ViewPager with an icon page indicator. The help type is chosen from the
 * hosting activity (bet, home with its screen status, or last game), replaced by a saved type on
 * recreation, and handed to the adapter, which also receives page changes. The back area hides the
 * help through WOFAActivity.hideHelp only when its conditions hold. Whether bet help has been seen
 * is a shared-preferences flag keyed by the enum's name.
 */
package com.miviza.wofa.fragment.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviza.wofa.R;
import com.miviza.wofa.activity.BetActivity;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.LastGameActivity;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.adapter.TutorialAdapter;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.utils.IconPageIndicator;
import com.miviza.wofa.utils.PageIndicator;

public class TutorialDialog extends Fragment {

	TutorialAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	/**
	 * Default type, kept when the host is none of the three activities checked in onCreateView.
	 */
	GeneralEnums help = GeneralEnums.HELP_MAIN_DISPLAYED;
	
	public boolean isFromButton = false;
	
	/**
	 * onCreateView overwrites this value when the host is a BetActivity, HomeActivity or
	 * LastGameActivity, so a set value only survives with other hosts or a failed lookup.
	 */
	public void setHelpType(GeneralEnums help){
		
		// Set the current help type
		this.help = help;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so layout parameters on the layout's root are not applied from
		// a container.
		View view = inflater.inflate(R.layout.fragment_tutorial, null);
		mAdapter = new TutorialAdapter(getActivity());
		
		try{
			
			if(this.getActivity() instanceof BetActivity){
				
				this.help = GeneralEnums.HELP_BET_DISPLAYED;
				
			}else if(this.getActivity() instanceof HomeActivity){
				
				try{
					// On the buy-players screen the buy-players help is shown, and on other home
					// screens the main help. If the lookup throws, help keeps its previous value.
					if(((HomeActivity)this.getActivity()).getScreenStatus()==GeneralEnums.TRANSFERENCE_CENTER_BUY_PLAYER)
						this.help = GeneralEnums.HELP_BUY_PLAYERS_DISPLAYED;
					else
						this.help = GeneralEnums.HELP_MAIN_DISPLAYED;
				}catch(Exception e){
					Log.e("HELPDIALOG", e.getMessage()!=null?e.getMessage():"no desc");
				}
				
			}else if(this.getActivity() instanceof LastGameActivity){
				
				this.help = GeneralEnums.HELP_LAST_MATCH_DISPLAYED;
				
			}
			
		}catch(Exception e){
			Log.e("HELPDIALOG", e.getMessage()!=null?e.getMessage():"no desc");
		}
					
		// A saved type wins over the one derived from the activity; for example a recreated
		// BetActivity host whose bundle holds HELP_MAIN_DISPLAYED shows the main help.
		if (savedInstanceState != null ) {

			if(savedInstanceState.containsKey("help_Type")){
				
				help = (GeneralEnums) savedInstanceState.getSerializable("help_Type");
				mAdapter.setValues(help);
				
			}else{
				
				mAdapter.setValues(help);
				
			}

		} else {
			
			mAdapter.setValues(help);
			
		}
		mPager = (ViewPager) view.findViewById(R.id.pager_tutorial);
		mPager.setAdapter(mAdapter);
		mIndicator = (IconPageIndicator) view.findViewById(R.id.indicator_tutorial);
		
		// Page changes reach the adapter through the indicator, which is how the adapter can tell
		// when every slide has been seen.
		mIndicator.setOnPageChangeListener(mAdapter);
		
		view.findViewById(R.id.linear_back_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// If the help is not the one for bets and has seen all the slides
				if(help!=GeneralEnums.HELP_BET_DISPLAYED && mAdapter.hasSeenAllHelp()){
					((WOFAActivity)getActivity()).hideHelp();
				
				// Else if this is the bet help slide and bet help has been seen, then get out of the bet help page
				}else if(help==GeneralEnums.HELP_BET_DISPLAYED && hasHelpSeen(help) ){
					((WOFAActivity)getActivity()).hideHelp();
					// For bet help the back area only acts once this flag is already true, so this
					// writes true again.
					setHelpSeen(help);
				}
			}
		});
		
		// Binds the indicator to the pager starting on the first slide.
		mIndicator.setViewPager(mPager,0);
		
		mPager.setCurrentItem(0, true);

		return view;
	}
	
	/**
	 * Delegates to the adapter, so calling it before onCreateView throws NullPointerException.
	 */
	public boolean hasSeenAllHelp(){
		return mAdapter.hasSeenAllHelp();
	}
	
	/**
	 * Stores true under the enum's name in the WOFA_PREFERENCES file; apply writes to disk
	 * asynchronously.
	 */
	private void setHelpSeen(GeneralEnums helpType){
		
		SharedPreferences prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);		
		prefs.edit().putBoolean(helpType.toString(), true).apply();
		
	}
	
	/**
	 * Returns false when the flag has never been written.
	 */
	private boolean hasHelpSeen(GeneralEnums helpType){

		SharedPreferences prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);		
		return prefs.getBoolean(helpType.toString(), false);	
	}
		
	/**
	 * Saves the current type so onCreateView restores the same help after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("help_Type", help);
	}



}
