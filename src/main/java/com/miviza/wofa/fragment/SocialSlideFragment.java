/*
 * Shows a slide of six image buttons for sharing the app and visiting its community pages. Each
 * click goes to Twitter sharing, Facebook sharing, email or a page opened by HomeActivity, and an
 * analytics event is sent if the host activity has a tracker. Twitter sharing runs
 * ShareTwitterTask when a stored OAuth token exists and otherwise hands off to HomeActivity. A
 * failed share opens TwitterActivity for authentication, and a RESULT_OK from it runs the share
 * path again. The host activity is cast to both HomeActivity and WOFAActivity, so it must be both.
 */
package com.miviza.wofa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.TwitterActivity;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.asynctask.ShareTwitterTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.google.android.gms.analytics.HitBuilders;

public class SocialSlideFragment extends WOFASupportFragment implements View.OnClickListener {

	 View view;
	
	/**
	 * Loaded in onCreateView; the click handlers read the Twitter token and the guest flag from
	 * it, so it must be set before any click arrives.
	 */
	SharedPreferences prefs;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.slide_social_fragment_networks, container, false);

		
		prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		
		rootView.findViewById(R.id.img_button_share_twitter).setOnClickListener(this);
		rootView.findViewById(R.id.img_button_share_fb).setOnClickListener(this);
		rootView.findViewById(R.id.img_button_share_mail).setOnClickListener(this);
		
		rootView.findViewById(R.id.img_twitter_community).setOnClickListener(this);
		rootView.findViewById(R.id.img_fb_community).setOnClickListener(this);
		rootView.findViewById(R.id.img_rate_app).setOnClickListener(this);

		// Applies the application's custom typeface across the inflated view tree.
		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(), rootView);
		
		// Keeps this fragment instance across configuration changes, so prefs survives; the view
		// is still inflated again each time.
		setRetainInstance(true);
		return rootView;
	}

	/**
	 * Called back by ShareTwitterTask with the request key it was built with; only TWITTER_SHARE
	 * shows a confirmation toast.
	 */
	public void taskSucess(HTTPValues serviceURL, Object response)
	{
		switch (serviceURL) {
		case TWITTER_SHARE:
			
			Toast.makeText(getActivity().getApplicationContext(),getString(R.string.text_messsage_twitter_auth_ok),Toast.LENGTH_LONG).show();
			
			break;

			
		default:
			break;
		}
	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response, Exception exception, int jsonErrorCode)
	{
		switch (serviceURL) {
		
		case TWITTER_SHARE:
			
			System.out.println("twitter share failed");
			
			// Sharing failed, so authenticate with Twitter first
			Intent intent = new Intent(getActivity(),TwitterActivity.class);
			// The request code lets onActivityResult tell this result apart and retry the share
			// once authentication succeeds.
			startActivityForResult(intent, GeneralValues.REQUEST_CODE_TWITTER_AUTH.getInteger());

			break;
			
		default:
			break;
		}
	}

	private void onClickShareTwitter()
	{
		// An absent token reads as the empty default, so only a non-empty stored token starts a
		// direct share.
		if(!prefs.getString(HTTPValues.TWITTER_KEY_OAUTH_TOKEN_VAR.getString(), "").isEmpty())
		{
			ShareTwitterTask task = new ShareTwitterTask(this, HTTPValues.TWITTER_SHARE);
			task.execute(getString(R.string.text_twitter_share_message));
		}
		else
		{
			((HomeActivity) getActivity()).ShareByTwitter();
		}
		
		// Events are sent only when the host activity has created a tracker; the same guard is
		// repeated for every button.
		if (((WOFAActivity) getActivity()).getmGaTracker() != null) {
			((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
					.setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_SOCIAL.getString())
					.setAction("button_press")
					.setLabel("Go Share Twitter")
					.build());
		}
	}
	
	private void onClickSendEmail()
	{
		((HomeActivity) getActivity()).ShareByMail();
		
		if (((WOFAActivity) getActivity()).getmGaTracker() != null) {
			((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
					.setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_SOCIAL.getString())
					.setAction("button_press")
					.setLabel("Go Send Email")
					.build());
		}
	}
	
	private void goToUrl(String url)
	{
		((HomeActivity) getActivity()).visitPage(url);
	}

	/**
	 * A missing guest flag defaults to true, so unknown users get the login dialog;
	 * showSimpleLoginFBDialog and publishStory come from the superclass.
	 */
	private void shareOnFacebook()
	{
		// Guest users have to log in to Facebook before publishing
		if (prefs.getBoolean(GeneralEnums.USER_GUEST.toString(),true))
		{ 
			System.out.println("IS GUEST!");
			super.showSimpleLoginFBDialog(this); 
		}else{
			System.out.println("FACEBOOK REGISTERED USER!");

			super.publishStory();
		}
		
		if (((WOFAActivity) getActivity()).getmGaTracker() != null) {
			((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
					.setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_SOCIAL.getString())
					.setAction("button_press")
					.setLabel("Go Share Facebook")
					.build());
		}
	}
	
	@Override
	public void onClick(View view) {
		

		// View ids not listed here fall through the switch and do nothing.
		switch(view.getId())
		{
			case R.id.img_button_share_fb: 
				
				shareOnFacebook();
				
				break;
			case R.id.img_button_share_twitter: 
				onClickShareTwitter();
				break;
			case R.id.img_button_share_mail: 
				onClickSendEmail();
				break;
				
			case R.id.img_twitter_community: 
				// The community and rating buttons only open a fixed address through
				// HomeActivity.visitPage and then log their own label.
				goToUrl(HTTPValues.WWW_GO_TWITTER_COMMUNITY.getString());
				
				if (((WOFAActivity) getActivity()).getmGaTracker() != null) {
					((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_SOCIAL.getString())
							.setAction("button_press")
							.setLabel("Go Twitter Community")
							.build());
				}
				break;
			case R.id.img_fb_community: 
				goToUrl(HTTPValues.WWW_GO_FACEBOOK_COMMUNITY.getString());
				
				if (((WOFAActivity) getActivity()).getmGaTracker() != null) {
					((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_SOCIAL.getString())
							.setAction("button_press")
							.setLabel("Go Facebook Community")
							.build());
				}
				break;
				
			case R.id.img_rate_app:goToUrl(HTTPValues.WWW_GO_RATE_WOFA_APP.getString());
				
				if (((WOFAActivity) getActivity()).getmGaTracker() != null) {
					((WOFAActivity) getActivity()).getmGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_SOCIAL.getString())
							.setAction("button_press")
							.setLabel("Go Rate App")
							.build());
				}
				break;
				
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// waitDialogFB is inherited from the superclass; it is dismissed before any result is
		// handled, whatever the request.
		if(waitDialogFB != null)
		{
			waitDialogFB.dismiss();
		}

		// Any result other than RESULT_OK, including cancel, takes the default branch.
		switch (resultCode)
		{
			case Activity.RESULT_OK:

				// After Twitter authentication, onClickShareTwitter checks the token again; if it
				// is now stored, ShareTwitterTask runs. Facebook results need no work beyond the
				// superclass call.
				if(requestCode == GeneralValues.REQUEST_CODE_TWITTER_AUTH.getInteger())
				{
					
					onClickShareTwitter();

				}else if(requestCode == GeneralValues.REQUEST_CODE_POST_FACEBOOK.getInteger())
				{

				}
				break;

			default:

				if(requestCode == GeneralValues.REQUEST_CODE_TWITTER_AUTH.getInteger())
				{

					System.out.println("no twitter");

				}else if(requestCode == GeneralValues.REQUEST_CODE_POST_FACEBOOK.getInteger())
				{

				}
				break;
		}
	}
}
