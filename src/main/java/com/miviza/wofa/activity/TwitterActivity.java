/*
 * Runs Twitter sign-in inside a WebView and saves the resulting access token. TwitterTask first
 * obtains a request token, and its authentication URL is loaded. The web client then watches for a
 * URL beginning with the TWITTER_SCHEMA string, hides the page, and hands that URL, the stored
 * request token and the Twitter instance to TwitterOAuthTask. The AccessToken it returns is
 * written to preferences and the activity ends with RESULT_OK, while any task failure ends it with
 * RESULT_CANCELED.
 */
package com.miviza.wofa.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.miviza.wofa.R;
import com.miviza.wofa.asynctask.TwitterOAuthTask;
import com.miviza.wofa.asynctask.TwitterTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterActivity extends WOFAActivity {

    /**
     * Set when TwitterTask succeeds; the callback's TwitterOAuthTask uses it, so it must arrive
     * before the callback URL is reached.
     */
    private RequestToken requestToken = null;
    /**
     * Only assigned through setTwitter, and passed unchanged to TwitterOAuthTask.
     */
    private Twitter twitter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new CustomWebViewClient());

        // When offline, the activity finishes at once with a toast and no result set.
        if(GeneralUtilitiesWOFA.isNetworkAvailable(getApplicationContext())) {

            TwitterTask task = new TwitterTask(this, HTTPValues.TWITTER_SCHEMA);
            task.execute("");

        }else {
            finish();
            Toast.makeText(getApplicationContext().getApplicationContext(), getApplicationContext().getString(R.string.text_error_no_data_network),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * save the RequestToken
     * @param requestToken the request token to store
     */
    public void setRequestToken(RequestToken requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Store the twitter object to use the OAuth process
     * @param twitter the twitter instance to store
     */
    public void setTwitter(Twitter twitter){
        this.twitter = twitter;
    }

    @Override
    public void taskSucess(HTTPValues serviceURL, Object response) {
        switch (serviceURL) {
            case TWITTER_SCHEMA:
                setRequestToken((RequestToken)response);
                WebView webView = (WebView) findViewById(R.id.web_view);
                webView.loadUrl(requestToken.getAuthenticationURL());
                break;
            case TWITTER_KEY_OAUTH_VERIFIER_VAR:
                AccessToken accessToken = (AccessToken)response;
                // Shared Preferences
                SharedPreferences.Editor editor = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), MODE_PRIVATE).edit();
                editor.putString (HTTPValues.TWITTER_KEY_OAUTH_TOKEN_VAR.getString(), accessToken.getToken());
                editor.putString (HTTPValues.TWITTER_KEY_OAUTH_SECRET_VAR.getString(), accessToken.getTokenSecret());
                // commit writes synchronously, so the token and secret are stored before the
                // result is set and the activity finishes.
                editor.commit();

                setResult(RESULT_OK);
                finish();
                Toast.makeText(getApplicationContext(), getString(R.string.text_messsage_twitter_auth_ok),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void taskUnsuccess(HTTPValues serviceURL, Object response, Exception e, int jsonErrorCode) {
        switch (serviceURL) {
            case TWITTER_SCHEMA:
                Toast.makeText(getApplicationContext(), getString(R.string.error_message_request_token_twitter),
                        Toast.LENGTH_LONG).show();
                break;

            case TWITTER_KEY_OAUTH_VERIFIER_VAR:
                Toast.makeText(getApplicationContext(), getString(R.string.text_messsage_twitter_auth_cancel),
                        Toast.LENGTH_LONG).show();
                break;
        }
        // Every failure, for any service, cancels and finishes; only the two known services show a
        // toast first.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * CustomWebViewClient web view client that catches the Twitter OAuth callback
     *
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Other URLs are loaded here, and true tells the WebView not to load them again; for
            // the callback URL the method returns false after starting the token exchange.
            boolean result = true;
            view.loadUrl(url);
            //validate if the url is our callback
            if(url.startsWith(HTTPValues.TWITTER_SCHEMA.getString()))
            {
                WebView webView = (WebView) findViewById(R.id.web_view);
                webView.setVisibility(View.INVISIBLE);
                TwitterOAuthTask task = new TwitterOAuthTask(TwitterActivity.this, HTTPValues.TWITTER_KEY_OAUTH_VERIFIER_VAR,
                        requestToken, twitter);
                task.execute(url);
                result = false;
            }

            return result;
        }
    }
}
