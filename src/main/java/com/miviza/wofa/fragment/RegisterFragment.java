/*
 * Runs the registration screen, where the user either signs in with Facebook or continues as a
 * guest, and the server's reply decides where the app goes next. A Facebook login result reaches
 * the callback through onActivityResult. RequestData then fetches the profile, and
 * manageDataFromFacebook either starts the register task or, when the activity is in its
 * isForRegister mode, opens the merge dialog. Server replies arrive in taskSucess, which stores
 * the id, token and guest flag in the shared preferences and hands the user object to
 * goToSelectPlayersFragmentOrHome. The isGuest flag and the prefs field are shared between these
 * steps.
 */
package com.miviza.wofa.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.activity.UserConditions;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.asynctask.GuestLoginTask;
import com.miviza.wofa.asynctask.RegisterUserByFacebookTask;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.GraphUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends WOFASupportFragment implements
		View.OnClickListener {

	/**
	 * Root of the inflated layout. The animation listeners and goToContinueRegister look up the
	 * buttons through it, so onCreateView must have set it first.
	 */
	View view;
	SharedPreferences prefs;

	LinkedList<String> listOfPicsToDownload = new LinkedList<String>();

	/**
	 * Starts true and is set false only when a Facebook account is saved. It decides the guest
	 * flag that saveGuestUser writes, whether goToContinueRegister runs the guest login, and which
	 * extras the home intent gets.
	 */
	boolean isGuest = true;

	/**
	 * Created with the fragment. It delivers the login result to the callback registered below
	 * only when onActivityResult forwards that result to it.
	 */
	private CallbackManager callbackManager = CallbackManager.Factory.create();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_register, container, false);

		// TERMINOS Y CONDICIONES
		TextView terms = (TextView) view
				.findViewById(R.id.text_view_terms_register);
		terms.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), UserConditions.class);

				getActivity().startActivity(intent);
			}
		});


		LoginButton authButton = (LoginButton) view
				.findViewById(R.id.button_register_fb);
		// Binding the button to this fragment makes the login result come back through this
		// fragment's onActivityResult.
		authButton.setFragment(this);
		authButton.setReadPermissions(Arrays.asList("email", "user_birthday",
				"read_friendlists"));
		authButton
				.registerCallback(this.callbackManager,
						new FacebookCallback<LoginResult>() {

							@Override
							public void onSuccess(LoginResult loginResult) {

								// A successful login only starts the profile request, and the
								// user's data arrives later in RequestData's callback. Cancel and
								// error leave the screen as it is.
								RequestData();

							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onError(FacebookException exception) {

							}
						});

		view.findViewById(R.id.button_continue_register).setOnClickListener(
				this);
		// Hidden until the Facebook button's entry animation starts; the listener below then
		// slides it in 200 ms later.
		view.findViewById(R.id.button_continue_register).setVisibility(View.INVISIBLE);

		System.out.println("on create view");

		// This is a local variable that shadows the prefs field, so the field stays null until
		// saveGuestUser, runLoginGuest or sucessMergeAccounts assign it.
		SharedPreferences prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		// Records that the user has reached the start screen of registration; apply writes
		// asynchronously.
		prefs.edit()
				.putString(GeneralEnums.USER_PROGRESS_REGISTER.toString(),
						GeneralEnums.REGISTER_START_SCREEN.toString())
				.apply();

		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity()
				.getApplication()).getCustomTypeface(), (ViewGroup) view);

		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.button_from_bottom_login);
		Animation anim2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.button_from_bottom_login);
		// Both animations load the same resource. The offset makes the continue button's slide
		// begin 200 ms after the Facebook button's slide starts.
		anim2.setStartOffset(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.findViewById(R.id.button_continue_register).startAnimation(
						anim2);

				view.findViewById(R.id.button_continue_register).setVisibility(
						View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		view.findViewById(R.id.button_register_fb).startAnimation(anim);


		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Without this forwarding the Facebook callback registered in onCreateView would never be
		// called.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}

	void RequestData() {

		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {

						try {

							// optString returns an empty string for a missing field, so a profile
							// without an email yields an empty email rather than an exception.
							GraphUser user = new GraphUser();
							JSONObject jsonUser = response.getJSONObject();
							user.setEmail(jsonUser.optString("email"));
							user.setFirstName(jsonUser.optString("first_name"));
							user.setId(jsonUser.optString("id"));
							user.setLastName(jsonUser.optString("last_name"));

							manageDataFromFacebook(user);

						} catch (Exception e) {

							// Any exception, such as a null response body from a failed request,
							// is only logged, and the flow stops here without telling the user.
							Log.e("RequestData",
									e.getMessage() != null ? e.getMessage()
											: "no desc");
						}
					}
				});
		Bundle parameters = new Bundle();
		// Limits the Graph reply to these fields, of which only the id, names and email are read
		// above.
		parameters.putString("fields",
				"id,name,first_name,last_name,link,email,picture");
		request.setParameters(parameters);
		request.executeAsync();

	}

	@Override
	public void manageDataFromFacebook(GraphUser user) {
		super.manageDataFromFacebook(user);

		// Outside register mode the Facebook data is sent to the server; in register mode the
		// merge dialog is opened instead.
		if (!((RegisterActivity) getActivity()).isForRegister) {
			RegisterUserByFacebookTask task = new RegisterUserByFacebookTask(
					RegisterFragment.this,
					HTTPValues.SERVICE_FACEBOOK_REGISTER);
			// The email is read from the inherited userFB field, while the other values come from
			// the parameter.
			String mail = userFB.getEmail();
			String tokenFB = AccessToken.getCurrentAccessToken().getToken();
			// Arguments are passed by position: two empty strings, the Facebook id, the access
			// token, first and last name, the email, the platform string joined with the app
			// version, and a final empty string. The reply arrives in taskSucess as
			// SERVICE_FACEBOOK_REGISTER.
			task.execute("", "", user.getId(), tokenFB, user.getFirstName(),
					user.getLastName(), mail,
					GeneralValues.ANDROID_STRING.getString()
							+ GeneralUtilitiesWOFA
									.getVersionApp(getActivity()), "");

			// The analytics event is sent only when the activity has a tracker.
			if (((WOFAActivity) getActivity()).getmGaTracker() != null) {

				((WOFAActivity) getActivity())
						.getmGaTracker()
						.send(new HitBuilders.EventBuilder()
								.setCategory(
										GeneralValues.TRACK_ANALYTICS_CATEG_REGISTER
												.getString())
								.setAction("button_press")
								.setLabel("Go facebook register").build());
			}
		} else {
			// Guards against the fragment being detached by the time the Graph callback returns.
			if (getActivity()!=null) {
				((WOFAActivity) getActivity()).startDialogMerge();	
			}
			
		}

	}

	private void saveRegisterWithFacebook(JSONObject userObject) {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		// Set before the commit and the navigation, so that the home intent treats the user as
		// registered.
		isGuest = false;
		// putFacebookProfile adds the profile fields to the same editor. commit writes
		// synchronously, so the id and token are stored before the navigation below.
		putFacebookProfile(prefs.edit())
				.putString(
						GeneralEnums.USER_ID.toString(),
						userObject
								.optJSONObject(
										HTTPValues.VAR_IN_JSON_USER.getString())
								.optString(
										HTTPValues.VAR_IN_JSON_USER_ID
												.getString()))
				.putString(
						GeneralEnums.USER_TOKEN.toString(),
						userObject
								.optJSONObject(
										HTTPValues.VAR_IN_JSON_USER.getString())
								.optString(
										HTTPValues.VAR_IN_JSON_USER_TOKEN
												.getString()))
				.putBoolean(GeneralEnums.USER_GUEST.toString(), isGuest).commit();

		goToSelectPlayersFragmentOrHome(userObject
				.optJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()));

	}
	
	private void saveGuestUser(JSONObject response) {
		try {

			// getJSONObject throws when the reply has no user object. The catch then only prints
			// the trace, and no navigation happens.
			JSONObject userObject = response
					.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());
			prefs = getActivity().getSharedPreferences(
					GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
			// Clears any stored first name and writes the guest flag as isGuest currently holds
			// it, which is true unless a Facebook account was saved earlier.
			prefs.edit()
					.remove(GeneralEnums.USER_FIRST_NAME.toString())
					.putString(GeneralEnums.USER_ID.toString(),userObject.getString(HTTPValues.VAR_IN_JSON_USER_ID.getString()))
					.putString(GeneralEnums.USER_TOKEN.toString(), 
							userObject.getString(HTTPValues.VAR_IN_JSON_USER_TOKEN.getString()))
					.putBoolean(GeneralEnums.USER_GUEST.toString(), isGuest).commit();

			goToSelectPlayersFragmentOrHome(userObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void unsucessRegisterFacebook() {

	}

	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {

		// Dispatches on the service the finished task called; each reply handled here is cast to a
		// JSONObject.
		switch (serviceURL) {

		case SERVICE_FACEBOOK_REGISTER:

			/* validar en caso de que sea MERGE y registrar los datos */

			if (!((RegisterActivity) getActivity()).isForRegister) {

				saveRegisterWithFacebook((JSONObject) response);
			} else {
				/* efectuar o no el merge de la informacion */
				checkMergeConficltsAccounts(((JSONObject) response));
			}

			break;
		case SERVICE_LOGIN_GUEST:
			saveGuestUser(((JSONObject) response));
			break;
		// Both merge-selection replies end in the same save and navigation.
		case SERVICE_FACEBOOK_MERGE_SELECT:
			sucessMergeAccounts((JSONObject) response);
			break;

		case SERVICE_GUEST_MERGE_SELECT:

			sucessMergeAccounts((JSONObject) response);

			break;

		default:
			break;
		}

	}

	private void checkMergeConficltsAccounts(JSONObject response) {
		try {
			// Used only as a presence check. A reply without a user object throws, and the
			// conflict dialog then receives the whole reply.
			response.getJSONObject(HTTPValues.VAR_IN_JSON_USER.getString());

			sucessMergeAccounts(response);
		} catch (JSONException jsonEx) {

			System.out
					.println("user not received, possible account conflicts...showing popup for resolve");
			((WOFAActivity) getActivity())
					.startDialogConflictMerge(response);
		} catch (Exception ex) {
			// Any other failure, such as a null reply, also opens the conflict dialog.
			System.out
					.println("user not received, possible account conflicts...showing popup for resolve");
			((WOFAActivity) getActivity())
					.startDialogConflictMerge(response);
		}

	}

	/**
	 * Does nothing when the response lacks a user object. Otherwise it stores the Facebook profile
	 * from userFB together with the server's id and token, marked as not a guest, and the
	 * navigation below treats the user as logged in.
	 */
	private void sucessMergeAccounts(JSONObject response) {

		JSONObject user = response.optJSONObject(HTTPValues.VAR_IN_JSON_USER
				.getString());
		if (user != null) {

			((ApplicationWOFA) getActivity().getApplication())
					.setUserObject(user);

			((ApplicationWOFA) getActivity().getApplication())
					.setUserObject(response.optJSONObject(HTTPValues.VAR_IN_JSON_USER
							.getString()));
			
			
			// onCreateView used a local preferences variable, so the field is still null here
			// unless saveGuestUser or runLoginGuest ran first.
			if (prefs==null) {
				prefs = getActivity().getSharedPreferences(
						GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
			}
			
			isGuest = false;
			putFacebookProfile(prefs.edit())
					.putString(
							GeneralEnums.USER_ID.toString(),
							response.optJSONObject(
									HTTPValues.VAR_IN_JSON_USER.getString()).optString(
									HTTPValues.VAR_IN_JSON_USER_ID.getString()))
					.putString(
							GeneralEnums.USER_TOKEN.toString(),
							response.optJSONObject(
									HTTPValues.VAR_IN_JSON_USER.getString()).optString(
									HTTPValues.VAR_IN_JSON_USER_TOKEN
											.getString()))
					.putBoolean(GeneralEnums.USER_GUEST.toString(), false)
					.commit();

			goToSelectPlayersFragmentOrHome(response
					.optJSONObject(HTTPValues.VAR_IN_JSON_USER.getString()));

		}

	}

	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception ex, int jsonErrorCode) {

		switch (serviceURL) {
		case SERVICE_FACEBOOK_REGISTER:
			
			unsucessRegisterFacebook();
			break;

		default:
			break;
		}

	}

	
	/**
	 * Stores the user object in the application, then lets the server's first-players flag choose
	 * the next screen. A true flag opens HomeActivity and finishes this activity. A false or
	 * missing flag (optBoolean returns false) replaces this fragment with
	 * ContinueRegisterFragment.
	 */
	private void goToSelectPlayersFragmentOrHome(JSONObject userObject) {
		((ApplicationWOFA) getActivity().getApplicationContext())
				.setUserObject(userObject);
		
		

		/* COMPROBAR SI EL USUARIO YA CONFIGURO LOS 3 PRIMEROS JUGADORES */
		if (userObject
				.optBoolean(HTTPValues.VAR_IN_JSON_USER_FIRST_PLAYERS_CONFIG
						.getString())) {
			System.out.println("The user already configured the first 3 players");

			Intent intent = new Intent(getActivity(), HomeActivity.class);
			
			// In register mode both branches send isForRegister and the login state, and clear the
			// activities above an existing HomeActivity. A registered user leaves here; a guest
			// falls through to the same start and finish below.
			if (((RegisterActivity) getActivity()).isForRegister) {
				if (!isGuest) {
					intent.putExtra("Loged", true);
					intent.putExtra("isForRegister", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					getActivity().startActivity(intent);
					getActivity().finish();
					
					return;
				}else{
					intent.putExtra("Loged", false);
					intent.putExtra("isForRegister", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

			}
			
			// Outside register mode the intent carries no extras or flags.
			getActivity().startActivity(intent);
			getActivity().finish();

		} else {
			System.out.println("The user dont have configured the 3 first players");
			// The user stays in the register activity and continues with the player setup in its
			// container.
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out)
					.detach(this)
					.remove(this)
					.replace(R.id.layout_activity_register,
							new ContinueRegisterFragment()).commit();
		}

	}

	/**
	 * Starts the exit animations and, for a guest, the guest login. anim2 slides the continue
	 * button out at once; when it starts, it launches anim on the Facebook button after anim's 200
	 * ms offset. Each button is hidden when its own animation ends.
	 */
	public void goToContinueRegister() {

		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.button_to_bottom_login);
		Animation anim2 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.button_to_bottom_login);
		anim.setStartOffset(200);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				view.findViewById(R.id.button_register_fb).setVisibility(
						View.INVISIBLE);
			}
		});

		anim2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

				view.findViewById(R.id.button_register_fb).startAnimation(anim);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				view.findViewById(R.id.button_continue_register).setVisibility(
						View.INVISIBLE);

			}
		});

		view.findViewById(R.id.button_continue_register).startAnimation(anim2);

		// The login task runs while the buttons animate, and its reply arrives in taskSucess as
		// SERVICE_LOGIN_GUEST.
		if (isGuest) {
			runLoginGuest();

		}

	}

	private void runLoginGuest() {

		prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);

		GuestLoginTask task = new GuestLoginTask(RegisterFragment.this,
				HTTPValues.SERVICE_LOGIN_GUEST);

		// Sends the previously stored user id, or an empty string when none exists, together with
		// the platform and app version.
		task.execute(prefs.getString(GeneralEnums.USER_ID.toString(), ""),
				GeneralValues.ANDROID_STRING.getString()
						+ GeneralUtilitiesWOFA.getVersionApp(getActivity()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The click only asks the activity to show its continue dialog; nothing else happens here.
		case R.id.button_continue_register:

			((RegisterActivity) getActivity()).showDialogUnregisterContinue();
			break;

		default:
			break;
		}

	}

}
