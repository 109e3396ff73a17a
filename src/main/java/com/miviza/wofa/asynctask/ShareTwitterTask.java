/*
 * Posts a status to Twitter through twitter4j on behalf of a support fragment and reports the
 * resulting Status, or the failure, back to it. onPreExecute shows a wait dialog and captures the
 * application context. doInBackground builds a client from the app's consumer key and secret plus
 * the access token and secret stored in the app's private preferences, then posts data[0] as the
 * status text.
 */
package com.miviza.wofa.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.miviza.wofa.R;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.WOFASupportFragment;
import com.miviza.wofa.fragment.dialog.WaitDialog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class ShareTwitterTask extends AsyncTask<String, Void, twitter4j.Status> {

	WOFASupportFragment fragmentParent = null;

	Exception exception;
	HTTPValues serviceURL;
	WaitDialog dialog;
	/**
	 * Captured in onPreExecute and read in doInBackground; it must be set before the preferences
	 * lookup.
	 */
	Context context;

	public ShareTwitterTask(WOFASupportFragment fragment, HTTPValues service) {
		this.fragmentParent = fragment;
		this.serviceURL = service;

	}

	@Override
	protected void onPreExecute() {
		dialog = new WaitDialog();
		dialog.setTitleText(fragmentParent.getActivity().getString(
					R.string.text_twitter_sharing));
		dialog.show(fragmentParent.getActivity().getFragmentManager(), "wait");
		context = fragmentParent.getActivity().getApplicationContext();
	}

	@Override
	protected twitter4j.Status doInBackground(String... data) {
		twitter4j.Status status = null;
		try {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(HTTPValues.TWITTER_CONSUMER_KEY_VAL
					.getString());
			builder.setOAuthConsumerSecret(HTTPValues.TWITTER_CONSUMER_SECRET_VAL
					.getString());

			// Read on the background thread, through the application's context taken in
			// onPreExecute, since the fragment may leave its activity meanwhile.
			SharedPreferences memory = context
					.getSharedPreferences(
							GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);

			// Missing preference entries default to empty strings, so an AccessToken is built
			// whether or not a token was stored.
			String oAuthAccessToken = memory.getString(
					HTTPValues.TWITTER_KEY_OAUTH_TOKEN_VAR.getString(), "");
			String oAuthAccessTokenSecret = memory.getString(
					HTTPValues.TWITTER_KEY_OAUTH_SECRET_VAR.getString(), "");

			AccessToken accessToken = new AccessToken(oAuthAccessToken,
					oAuthAccessTokenSecret);

			Twitter twitter = new TwitterFactory(builder.build())
					.getInstance(accessToken);

			// Only TwitterException is caught. In that case status stays null and the exception is
			// kept for onPostExecute.
			status = twitter.updateStatus(data[0]);

		} catch (TwitterException e) {
			exception = e;
		}

		return status;

	}

	@Override
	protected void onPostExecute(twitter4j.Status status) {
		try {
			// It never changes in this method, so a failed share always reports -1.
			int errorVal = -1;

			if (dialog != null)
				dialog.dismissAllowingStateLoss();
			

			
			if (fragmentParent != null){
				// A non-null Status is success; null goes to taskUnsuccess with the stored
				// exception.
				if(status!=null)
						fragmentParent.taskSucess(serviceURL, status);
				else
					fragmentParent.taskUnsuccess(serviceURL, status,
							exception, errorVal);
				}
		} catch (Exception e) {

		}
	}

}
