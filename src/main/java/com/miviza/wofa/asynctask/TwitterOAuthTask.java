/*
 * Completes the Twitter OAuth sign-in. It takes the callback URI the activity received, reads the
 * verifier from it and exchanges that verifier, together with the request token supplied to the
 * constructor, for an access token using the supplied Twitter client. A wait dialog covers the
 * exchange, and the activity receives the token through taskSucess or a failure through
 * taskUnsuccess.
 */
package com.miviza.wofa.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.miviza.wofa.R;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.WaitDialog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOAuthTask extends AsyncTask<String, Void, AccessToken>{
	
	
	WOFAActivity activityParent = null;
	@SuppressWarnings("unused")
	Exception exception;
	HTTPValues serviceURL;
	WaitDialog dialog;
	private RequestToken requestToken;
	private Twitter twitter;
	
	public TwitterOAuthTask(WOFAActivity activity,HTTPValues service, RequestToken request, Twitter twitt){
		activityParent=activity;
		serviceURL = service;
		requestToken = request;
		twitter = twitt;
		
		
	}


	
	@Override
	protected void onPreExecute() {

		dialog = new WaitDialog();
		dialog.setTitleText(activityParent.getString(R.string.text_twitter_auth));
		dialog.show(activityParent.getFragmentManager(), "wait");
		
	}


	@Override
	protected AccessToken doInBackground(String... data) {
		
        AccessToken accessToken;
        
        accessToken=null;
		try{
	           // data[0] is the callback URI, and the query parameter named by serviceURL's string
	           // holds the verifier. Without that parameter accessToken stays null and no
	           // exception is stored, so the activity gets taskUnsuccess with a null exception.
	           String oAuthVerifier = Uri.parse(data[0]).getQueryParameter(serviceURL.getString());
	           if (oAuthVerifier != null) 
	           {
	              accessToken = twitter.getOAuthAccessToken(requestToken, oAuthVerifier);
	              

	           }
		}catch(TwitterException e){
			exception = e;
		}catch(Exception e){
			exception = e;
		}
       return accessToken;
	}
	
	@Override
	protected void onPostExecute(AccessToken accessToken) {	
		try{
		if (dialog != null)
			dialog.dismissAllowingStateLoss();

		if (activityParent != null){
			// A failure always reports error code 0, since there is no server reply to read a code
			// from.
			if(accessToken!=null)
				activityParent.taskSucess(serviceURL, accessToken);
			else
				activityParent.taskUnsuccess(serviceURL, accessToken, exception, 0);
		}
		}catch(Exception e){
			
		}
	}

}
