/*
 * Base for fragments that sign in with Facebook, link that account to the app's user on the
 * server, post to the user's feed, and cache the player list. joinFacebookLogin's callback fetches
 * the profile and passes it to manageDataFromFacebook, which stores it in userFB.
 * confirmMergeAccounts and mergeAccountsSelected then read userFB, the current access token, and
 * the stored app user id and token, so they need a sign-in first. publishStory and
 * onActivityResult share pendingPublishReauthorization, which is saved with the fragment's state,
 * so a post can wait for the publish permission. Subclasses handle server results in taskSucess
 * and taskUnsuccess.
 */
package com.miviza.wofa.fragment;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.asynctask.RegisterUserByFacebookTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.SimpleLoginFBDialog;
import com.miviza.wofa.fragment.dialog.WaitDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.GraphUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WOFASupportFragment extends Fragment {
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * The permission needed before publishStory posts; it is checked against the token's granted
     * permissions.
     */
    private static final List<String> PERMISSIONS =
            Arrays.asList("publish_actions");
    
	/**
	 * A single dialog instance is shared by both showSimpleLoginFBDialog overloads.
	 */
	public SimpleLoginFBDialog simpleFBdialog = new SimpleLoginFBDialog();
	/**
	 * Null until manageDataFromFacebook runs; putFacebookProfile and both merge methods
	 * dereference it.
	 */
	public GraphUser userFB;
	public WaitDialog waitDialogFB;
	
	private static final String TAG = "WOFASupportFragment";
	
	HListView hztalListFB;
	LoginButton authButton;
	
	boolean isGuest=true;
	private boolean pendingPublishReauthorization = false;
	/** Hands the sign-in, which comes back through onActivityResult, to the joined LoginButtons' callback **/
	private CallbackManager callbackManager = CallbackManager.Factory.create();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading the saved flag back here means a post that was waiting for permission before
		// recreation can still go out when the result arrives.
		if (savedInstanceState != null) {
            pendingPublishReauthorization = 
                savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
        }
		return super.onCreateView(inflater, container, savedInstanceState);
		
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
    }

	public void manageDataFromFacebook(GraphUser user){
		System.out.println("User readed: "+user.getFirstName()+" "+user.getLastName());
		userFB = user;
	}

	/**
	 * Puts the Facebook profile of userFB (first and last name, e-mail and Facebook id) in the
	 * editor, as each screen that links a Facebook account stores it.
	 */
	SharedPreferences.Editor putFacebookProfile(SharedPreferences.Editor editor) {
		return editor.putString(GeneralEnums.USER_FIRST_NAME.toString(), userFB.getFirstName())
				.putString(GeneralEnums.USER_SECOND_NAME.toString(), userFB.getLastName())
				.putString(GeneralEnums.USER_EMAIL.toString(), userFB.getEmail())
				.putString(GeneralEnums.USER_FB_ID.toString(), userFB.getId());
	}

	/**
	 * Joins a LoginButton set to this fragment as RegisterFragment joins its own: once signed in,
	 * the Graph "me" user goes to target's manageDataFromFacebook.
	 */
	public void joinFacebookLogin(LoginButton button, final WOFASupportFragment target) {
		button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Runs only after a successful login, using the token that login just set.
				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								GraphUser user = new GraphUser();
								// optString returns an empty string for a missing field, so a
								// profile without an email gives an empty email, not null.
								user.setEmail(object.optString("email"));
								user.setFirstName(object.optString("first_name"));
								user.setId(object.optString("id"));
								user.setLastName(object.optString("last_name"));
								// The target may be another fragment than the one whose
								// callbackManager holds this callback.
								target.manageDataFromFacebook(user);
							}
						});
				Bundle parameters = new Bundle();
				// Only these four fields are requested, and they are the only ones read above.
				parameters.putString("fields", "id,first_name,last_name,email");
				request.setParameters(parameters);
				request.executeAsync();
			}

			// Cancel and error do nothing, so userFB keeps its previous value.
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
			}
		});
	}
	
	public void confirmMergeAccounts(){
        // The nine strings are: app user id, app token, Facebook id, Facebook token, first name,
        // last name, email, platform string plus app version, and a final slot.
        // mergeAccountsSelected fills that final slot with the chosen account; here it is empty.
        RegisterUserByFacebookTask task = new RegisterUserByFacebookTask(this,
				HTTPValues.SERVICE_FACEBOOK_REGISTER);

        String mail  = userFB.getEmail();
        // Needs a current access token; there is no null check before getToken.
        String tokenFB= AccessToken.getCurrentAccessToken().getToken();
        
        // The stored app user id and token fall back to empty strings when missing.
        SharedPreferences prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
        String userToken=prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
        String userId=prefs.getString(GeneralEnums.USER_ID.toString(), "");
        task.execute(new String[] { userId, userToken,userFB.getId(),tokenFB,userFB.getFirstName() , userFB.getLastName(), mail, GeneralValues.ANDROID_STRING.getString() + GeneralUtilitiesWOFA.getVersionApp(getActivity()),"" });
	}
	
	public void mergeAccountsSelected(HTTPValues accountSelected){
		
		 String mail  = userFB.getEmail();
	     String tokenFB= AccessToken.getCurrentAccessToken().getToken();
	        
	        SharedPreferences prefs = getActivity().getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
	        String userToken=prefs.getString(GeneralEnums.USER_TOKEN.toString(), "");
	        String userId=prefs.getString(GeneralEnums.USER_ID.toString(), "");
		
		// The choice picks the service; any other value sends nothing.
		switch (accountSelected) {
		case VAL_OUT_JSON_FACEBOOK_SELECTED:
			 RegisterUserByFacebookTask taskFBSelected = new RegisterUserByFacebookTask(this,
						HTTPValues.SERVICE_FACEBOOK_MERGE_SELECT);
			 // Same argument order as confirmMergeAccounts, with the chosen account's string in
			 // the ninth slot.
			 taskFBSelected.execute(new String[] { userId, userToken,userFB.getId(),tokenFB,userFB.getFirstName() , userFB.getLastName(), mail, GeneralValues.ANDROID_STRING.getString() + GeneralUtilitiesWOFA.getVersionApp(getActivity()), accountSelected.getString()});
			
			break;
			
		case VAL_OUT_JSON_GUEST_SELECTED:
			 RegisterUserByFacebookTask taskGuestSelected = new RegisterUserByFacebookTask(this,
						HTTPValues.SERVICE_GUEST_MERGE_SELECT);
			 taskGuestSelected.execute(new String[] { userId, userToken,userFB.getId(),tokenFB,userFB.getFirstName() , userFB.getLastName(), mail, GeneralValues.ANDROID_STRING.getString() + GeneralUtilitiesWOFA.getVersionApp(getActivity()), accountSelected.getString()});	
			
			break;

		default:
			break;
		}
		
	}

	/**
	 * Posts the share message to the user's Facebook feed. Without the publish permission it asks
	 * for it first, and onActivityResult posts once it is granted.
	 */
	public void publishStory() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		// With no token or a missing permission, it sets the flag, asks for publish permission and
		// returns; onActivityResult calls back in once the permission is present.
		if (token == null || !isSubsetOf(PERMISSIONS, token.getPermissions())) {
			pendingPublishReauthorization = true;
			LoginManager.getInstance().logInWithPublishPermissions(this, PERMISSIONS);
			return;
		}
		pendingPublishReauthorization = false;
		Bundle postParams = new Bundle();
		postParams.putString("message", getString(R.string.text_twitter_share_message));
		// The post has no callback, so its result is not observed.
		new GraphRequest(token, "me/feed", postParams, HttpMethod.POST, null).executeAsync();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the callback manager, which drives the callbacks registered in
		// joinFacebookLogin.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Posts only if a post is waiting and the permission is now granted; a denial leaves the
		// flag set, so a later result that carries the permission still posts.
		if (pendingPublishReauthorization && token != null && isSubsetOf(PERMISSIONS, token.getPermissions())) {
			publishStory();
		}
	}

	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	public abstract void taskSucess(HTTPValues serviceURL, Object response);
	public abstract void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception ex, int type);

	/**
	 * Stores the given players in the application's hashtable, keyed by
	 * player id. Players that cannot be read are skipped.
	 * 
	 * @param arrayPlayers
	 */
	public void setPlayersCache(JSONArray arrayPlayers) {
		// Entries are added to the shared table without clearing it, and a repeated player id
		// replaces the earlier object.
		int length = arrayPlayers.length();
		Hashtable<Integer, JSONObject> hashPlayers = ((ApplicationWOFA) getActivity()
				.getApplication()).getHashMyPlayers();
		for (int i = 0; i < length; i++) {
			try {
				hashPlayers.put(arrayPlayers.getJSONObject(i).getInt(
						HTTPValues.VAR_IN_JSON_PLAYER_ID.getString()),
						arrayPlayers.getJSONObject(i));
			} catch (JSONException e) {
				System.out
						.println("exception catch trying to put player #" + i
								+ " in hashTable");
			}
		}
	}

	/**
	 * Needs a HomeActivity host. The steps run in order: activity list, cache, application user,
	 * activity user, refresh. A missing key throws JSONException after the earlier steps have
	 * already applied.
	 */
	public void refreshPlayersData(JSONObject response) throws JSONException {

		System.out.println("Call refresh in superclass WOFA");
		((HomeActivity) getActivity()).setMyPlayersList(response);
		JSONArray playersArray = response
				.getJSONArray(HTTPValues.VAR_IN_JSON_PLAYER_LIST.getString());
		setPlayersCache(playersArray);
		((ApplicationWOFA) getActivity().getApplicationContext())
				.setUserObject(response
						.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()));
		((HomeActivity) getActivity()).setUser(response.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()));
		((HomeActivity) getActivity()).refreshUserData();
	}
	
	public void showSimpleLoginFBDialog() {
		// Uses the platform FragmentManager, not the support one; commitAllowingStateLoss commits
		// even after the state has been saved, at the risk of losing the dialog on recreation.
		FragmentTransaction trans = getActivity().getFragmentManager().beginTransaction();
        trans.add(simpleFBdialog, "simple_fb_login");
        trans.commitAllowingStateLoss();

	}
	public void showSimpleLoginFBDialog(Fragment parent) {
		// The parent is set before the shared dialog is added.
		simpleFBdialog.setParent(parent);
		FragmentTransaction trans = getActivity().getFragmentManager().beginTransaction();
        trans.add(simpleFBdialog, "simple_fb_login");
        trans.commitAllowingStateLoss();

	}
}
