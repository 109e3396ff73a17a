/*
 * Starts the Twitter OAuth flow. On a background thread it builds a twitter4j client from the
 * app's consumer key and secret and requests a request token with the app's callback. The token
 * goes to the activity through taskSucess. The client is handed to the activity through
 * setTwitter, so the activity passed in must be a TwitterActivity.
 */
package com.miviza.wofa.asynctask;

import android.os.AsyncTask;

import com.miviza.wofa.R;
import com.miviza.wofa.activity.TwitterActivity;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.WaitDialog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterTask extends AsyncTask<String, Void, RequestToken>{
	
	
	WOFAActivity activityParent = null;

	@SuppressWarnings("unused")
	Exception exception;
	HTTPValues serviceURL;
	WaitDialog dialog;
	
	public TwitterTask(WOFAActivity activity,HTTPValues service){
		activityParent=activity;
		this.serviceURL = service;

	}


	@Override
	protected void onPreExecute() {

		dialog = new WaitDialog();
		dialog.setTitleText(activityParent.getString(R.string.text_twitter_redirect));
		dialog.show(activityParent.getFragmentManager(), "wait");
		
	}


	@Override
	protected RequestToken doInBackground(String... data) {
		
		Twitter twitter;
		
		RequestToken requestToken;
		try{
			ConfigurationBuilder builder = new ConfigurationBuilder();
	        builder.setOAuthConsumerKey(HTTPValues.TWITTER_CONSUMER_KEY_VAL.getString());
	        builder.setOAuthConsumerSecret(HTTPValues.TWITTER_CONSUMER_SECRET_VAL.getString());
	 
			twitter = new TwitterFactory(builder.build()).getInstance();
			// The setTwitter call that follows runs only if this call succeeds, and it runs on the
			// worker thread. A TwitterException leaves the activity's client unset and returns
			// null.
			requestToken = twitter.getOAuthRequestToken(HTTPValues.TWITTER_SCHEMA.getString());
			
			((TwitterActivity) activityParent).setTwitter(twitter);
			
		}catch(TwitterException e){
			requestToken=null;
		}
		
        return requestToken;
	}
	
	@Override
	protected void onPostExecute(RequestToken requestToken) {	
		try{
		if (dialog != null)
			dialog.dismissAllowingStateLoss();

		if (activityParent != null){
			// A null token means the request failed, and it goes to taskUnsuccess with error code
			// 0.
			if(requestToken!=null)
				activityParent.taskSucess(serviceURL, requestToken);
			else
				activityParent.taskUnsuccess(serviceURL, requestToken, exception, 0);
		}
		}catch(Exception e){
			
		}
	}

}
