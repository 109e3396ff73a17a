/*
 * Runs the buy-coins screen: a horizontal list of purchasable packs, a sliding drawer of coin
 * requests from friends, and either a Facebook login panel for guests or an ask-coins panel for
 * registered users. onCreateView starts GetBuyablePacksTask, and every async task reports back
 * through taskSucess or taskUnsuccess keyed by its HTTPValues service. The packs response goes to
 * loadDataToBuy, which adds free entries and asks AccessGoogleInAppTask for store data; that
 * result goes to mergeDataToBuy, which builds the list adapter, so the two must run in that order.
 * Most methods re-read the shared prefs field for the user id and token before starting a task.
 */
package com.miviza.wofa.fragment;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.activity.HomeActivity;
import com.miviza.wofa.activity.RegisterActivity;
import com.miviza.wofa.activity.WOFAActivity;
import com.miviza.wofa.adapter.CoinRequestsAdapter;
import com.miviza.wofa.adapter.ItemsBuyHztalAdapter;
import com.miviza.wofa.asynctask.AcceptCoinReqTask;
import com.miviza.wofa.asynctask.AccessGoogleInAppTask;
import com.miviza.wofa.asynctask.AskForCoinsTask;
import com.miviza.wofa.asynctask.GetBuyablePacksTask;
import com.miviza.wofa.asynctask.GetCoinRequests;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.BuyUregisterDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.miviza.wofa.utils.GraphUser;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.internal.WebDialog;
import com.facebook.login.widget.LoginButton;
import com.vungle.publisher.AdConfig;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives all async task results for this screen through the two overridden task callbacks at the
 * end of the class.
 */
public class BuyCoinsFragment extends WOFASupportFragment {
	/**
	 * Filled by loadProperties from the app-private file vc_info.properties.
	 */
	Properties properties;
	View view;
	/**
	 * Parsed from the total_amount property, and 0 when the file or the number cannot be read.
	 */
	int total_amount;

	BuyUregisterDialog buyUnregisterDialog = new BuyUregisterDialog();

	/**
	 * Default name, also restored by loadProperties when loading fails.
	 */
	String vc_name = "credits";
	/**
	 * Kept from onCreateView so the guest purchase dialog in mergeDataToBuy can inflate its layout
	 * later.
	 */
	LayoutInflater inflater = null;
	SharedPreferences prefs;

	HListView horizontalItemsBuy;
	ItemsBuyHztalAdapter adapter;
	/**
	 * Both arrays are built by loadDataToBuy and read by mergeDataToBuy, and each holds a locally
	 * made free entry at index 0.
	 */
	JSONArray arraySuperGoals;
	JSONArray arrayCoins;

	Button video_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because setCoinRequestinUI and the merge handlers look up views in it
		// after the task results arrive.
		view = inflater.inflate(R.layout.fragment_buy_coins, container, false);

		((HomeActivity) getActivity())
				.setScreenStatus(GeneralEnums.TRANSFERENCE_CENTER_BUY_COINS);

		((HomeActivity) getActivity())
				.changeButtonStatus(R.id.img_button_buy_coins);

		// The fragment is not retained across configuration changes, so every field here is
		// rebuilt on recreation.
		setRetainInstance(false);

		((HomeActivity) getActivity()).consumeProductsQueue();

		// Mode 0 is Context.MODE_PRIVATE.
		prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), 0);

		loadProperties();

		prefs.getString(GeneralEnums.USER_ID.toString(), "");

		// Arrow next to the drawer handle that the drawer listeners below flip.
		final ImageView arrow = (ImageView) view
				.findViewById(R.id.img_coin_reqs_row);

		final SlidingDrawer sd = (SlidingDrawer) view
				.findViewById(R.id.sliding_drawer_coins);

		// An empty listener still makes the drawer content clickable, so taps on it are consumed
		// instead of reaching the views underneath.
		sd.getContent().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		sd.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// Turns the arrow 0 to 180 degrees around its centre, computed from its current
				// size; fillAfter keeps it flipped once the 250 ms animation ends.
				final RotateAnimation anim = new RotateAnimation(
						0.0f,
						180.0f,
						arrow.getWidth() / 2,
						arrow.getHeight() / 2);
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(250);
				anim.setFillAfter(true);
				arrow.startAnimation(anim);
			}
		});

		sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// Turns from 180 to 360 degrees, so the arrow ends up pointing the way it did
				// before the drawer opened.
				final RotateAnimation anim = new RotateAnimation(
						180.0f,
						360.0f,
						arrow.getWidth() / 2,
						arrow.getHeight() / 2);
				anim.setInterpolator(new LinearInterpolator());
				anim.setDuration(250);
				anim.setFillAfter(true);
				arrow.startAnimation(anim);

			}
		});

		this.inflater = inflater;

		horizontalItemsBuy = (HListView) view
				.findViewById(R.id.list_items_buy);

		// Redraws the list on each scroll callback; this listener is replaced in mergeDataToBuy
		// once the adapter exists.
		horizontalItemsBuy.setOnScrollListener(new AbsHListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(
					it.sephiroth.android.library.widget.AbsHListView listView,
					int scrollState) {

			}

			@Override
			public void onScroll(
					it.sephiroth.android.library.widget.AbsHListView listView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				listView.refreshDrawableState();
				listView.invalidate();
			}
		});

		// A missing key counts as guest, so a user with no stored state sees the login panel.
		if (prefs.getBoolean(
				GeneralEnums.USER_GUEST.toString(), true)) {
			System.out.println("IS GUEST!");

			authButton = (LoginButton) view
					.findViewById(R.id.button_register_fb_buy_coins);
			// Binds the login button to this fragment before handing both to joinFacebookLogin.
			authButton.setFragment(this);
			authButton
					.setReadPermissions(Arrays.asList("email", "user_birthday",
							"read_friendlists"));
			joinFacebookLogin(authButton, this);

			view.findViewById(R.id.layout_content_ask_coins).setVisibility(
					View.INVISIBLE);
			view.findViewById(R.id.layout_facebook_button).setVisibility(
					View.VISIBLE);
		} else {
			System.out.println("FACEBOOK REGISTERED USER!");
			view.findViewById(R.id.layout_content_ask_coins).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.layout_facebook_button).setVisibility(
					View.INVISIBLE);

			// Only registered users fetch coin requests here; a guest gets them after a successful
			// merge in sucessMergeAccounts.
			loadCoinsRequest();
		}

		Button buttonFBFriendCall = (Button) view
				.findViewById(R.id.button_ask_coins);
		buttonFBFriendCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFriendSelector();
			}
		});

		// Its result comes back in taskSucess as SERVICE_GET_PACKS_BUY, which starts the
		// loadDataToBuy and mergeDataToBuy chain.
		GetBuyablePacksTask task = new GetBuyablePacksTask(this,
				HTTPValues.SERVICE_GET_PACKS_BUY, ((HomeActivity) getActivity())
				.getmService());
		task.execute(prefs.getString(GeneralEnums.USER_ID.toString(), ""),
				prefs.getString(
						GeneralEnums.USER_TOKEN.toString(), ""));

		GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getActivity().getApplication())
				.getCustomTypeface(), (ViewGroup) view);

		// The title bar belongs to the activity layout, not to this fragment's view.
		LinearLayout layoutTitle = (LinearLayout) getActivity().findViewById(
				R.id.layout_title_center_transference);

		Animation animFromTop = AnimationUtils.loadAnimation(getActivity(),
				R.anim.from_top_in);
		animFromTop.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fragment may already be detached when the animation ends, so a null activity
				// is caught and logged.
				try {
					getActivity().findViewById(R.id.layout_title_center_transference)
							.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Log.e("Captura","capturado");
				}
			}
		});
		// Animates only a hidden title, so coming back to this screen with the title visible does
		// not replay the slide-in.
		if (!layoutTitle.isShown()) {
			layoutTitle.startAnimation(animFromTop);
		}

		return view;
	}

	/**
	 * Opens the Facebook apprequests dialog; when friends are picked, sends their ids to the
	 * ask-coins service and shows a count toast.
	 */
	void showFriendSelector()

	{
		Bundle params = new Bundle();
		params.putString("message", "help");
		// Invoke the Request dialog via a pop-up.
		WebDialog dialog =
				(new WebDialog.Builder(
						getActivity(),
						getString(R.string.app_id),
						"apprequests",
						params))
						.setOnCompleteListener(
								new WebDialog.OnCompleteListener() {
									@Override
									public void onComplete(Bundle values,
											FacebookException error) {

										try {
											if (error == null) {

												prefs = getActivity()
														.getSharedPreferences(
																GeneralEnums.WOFA_PREFERENCES
																		.toString(),
																0);

												String userToken = prefs
														.getString(
																GeneralEnums.USER_TOKEN
																		.toString(),
																"");

												String userId = prefs
														.getString(
																GeneralEnums.USER_ID
																		.toString(),
																"");

												// The recipients are read as every bundle entry but
												// one, under keys to[0] to to[len-1]; a bundle of 3
												// entries gives len 2 and ids "a,b".
												if (values.size() > 1) {

													AskForCoinsTask task = new AskForCoinsTask(
															BuyCoinsFragment.this,
															HTTPValues.SERVICE_ASK_COINS
															);

													int len = values.size() - 1;

													String ids = "";

													for (int i = 0; i < len; i++)

													{
														ids += (String) values
																.get("to["
																		+ String.valueOf(i)
																		+ "]")
																+ ",";
													}

													// Drops the trailing comma; size() > 1 guarantees at
													// least one id, so the string is never empty here.
													ids = ids.substring(0, ids.length() - 1);

													// Sends the game's user id and token plus the
													// current Facebook access token along with the
													// comma-separated recipient ids.
													task.execute(
															userId, userToken, AccessToken.getCurrentAccessToken().getToken(), ids);

													// Builds for example "<sent> 1 <single end>" for one
													// friend and uses the plural ending for any other
													// count.
													Toast
															.makeText(
																	getActivity(),
																	getString(R.string.text_coin_req_sent)
																	+ " "
																	+ String.valueOf(len)
																	+ " "
																	+ ((len == 1)
																			? getString(
																					R.string.text_coin_req_sent_single_end)
																			: getString(
																					R.string.text_coin_req_sent_end)),
																	Toast.LENGTH_SHORT
																	)
															.show();
												}

											}
										} catch (Exception e) {
										}
									}
								}
								)
				.build();
		// The fullscreen flag is set on the dialog window before show so the dialog opens without
		// the status bar.
		Window dialog_window = dialog.getWindow();

		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();

	}

	/**
	 * Any exception, such as a missing file or a total_amount of "abc" failing parseInt, resets
	 * both values to credits and 0.
	 */
	void loadProperties() {
		properties = new Properties();

		try (java.io.InputStream in = getActivity().openFileInput(
				"vc_info.properties")) {
			properties.load(in);

			vc_name = properties
					.getProperty("vc_name", "credits");
			total_amount = Integer.parseInt(properties
					.getProperty(
							"total_amount", "0"));

		} catch (Exception e) {
			vc_name = "credits";
			total_amount = 0;
		}
	}

	/**
	 * Re-reads prefs because the id and token change after an account merge; the result arrives as
	 * SERVICE_GET_COIN_REQUESTS and goes to setCoinRequestinUI.
	 */
	private void loadCoinsRequest() {
		prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), 0);

		String userToken = prefs.getString(
				GeneralEnums.USER_TOKEN.toString(), "");

		String userId = prefs.getString(
				GeneralEnums.USER_ID.toString(), "");

		GetCoinRequests coinReqs = new GetCoinRequests(this, HTTPValues.SERVICE_GET_COIN_REQUESTS);
		coinReqs.execute(userId, userToken);
	}

	/**
	 * The amount uses optInt, so a missing value becomes 0, while a missing requests array throws
	 * and leaves the previous adapter in place.
	 */
	void setCoinRequestinUI(JSONObject response) {
		ListView coins = (ListView) view.findViewById(R.id.listview_coin_requests);
		try {
			ada = new CoinRequestsAdapter(
					response.getJSONArray(HTTPValues.VAL_IN_JSON_COINS_REQS.getString())
					,
					response.optInt(HTTPValues.VAL_IN_JSON_COINS_REQS_AMOUNT
							.getString())
					,
					(WOFAActivity) getActivity()
					, this);
			coins.setAdapter(ada);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	CoinRequestsAdapter ada;

	/**
	 * Accept and deny share AcceptCoinReqTask and differ only in the service value, which
	 * taskSucess uses to pick the toast before reloading the list.
	 */
	public void acceptCoinReq(String reqId) {
		del = del;
		prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), 0);

		String userToken = prefs.getString(
				GeneralEnums.USER_TOKEN.toString(), "");

		String userId = prefs.getString(
				GeneralEnums.USER_ID.toString(), "");

		AcceptCoinReqTask coinReqs = new AcceptCoinReqTask(this,
				HTTPValues.SERVICE_ACCEPT_COIN_REQ);
		coinReqs.execute(userId, userToken, reqId);
	}

	int del = 0;

	public void denyCoinReq(String reqId) {
		del = del;

		prefs = getActivity().getSharedPreferences(
				GeneralEnums.WOFA_PREFERENCES.toString(), 0);

		String userToken = prefs.getString(
				GeneralEnums.USER_TOKEN.toString(), "");

		String userId = prefs.getString(
				GeneralEnums.USER_ID.toString(), "");

		AcceptCoinReqTask coinReqs = new AcceptCoinReqTask(this,
				HTTPValues.SERVICE_DENY_COIN_REQ);
		coinReqs.execute(userId, userToken, reqId);
	}

	/**
	 * Runs when the server returned a user object: it stores it, writes the Facebook profile, the
	 * new id and token and guest=false, then switches to the registered layout.
	 */
	private void sucessMergeAccounts(JSONObject response) {

		JSONObject user = response
				.optJSONObject(HTTPValues.VAR_IN_JSON_USER
						.getString());

		if (user != null) {
			((ApplicationWOFA) getActivity().getApplication()).setUserObject(user);

			((ApplicationWOFA) getActivity().getApplication()).setUserObject(
					user);

			// Falls back to opening the preferences if the field is still unset.
			if (prefs == null) {
				prefs = getActivity().getSharedPreferences(
						GeneralEnums.WOFA_PREFERENCES.toString(), 0);
			}

			// The edits are committed before loadCoinsRequest re-reads the same preferences for
			// the new credentials.
			putFacebookProfile(prefs.edit())
					.putString(
							GeneralEnums.USER_ID.toString(),
							response.optJSONObject(
									HTTPValues.VAR_IN_JSON_USER.getString())
									.optString(
											HTTPValues.VAR_IN_JSON_USER_ID
													.getString()))
					.putString(
							GeneralEnums.USER_TOKEN.toString(),
							response.optJSONObject(
									HTTPValues.VAR_IN_JSON_USER.getString())
									.optString(
											HTTPValues.VAR_IN_JSON_USER_TOKEN
													.getString())).putBoolean(
							GeneralEnums.USER_GUEST.toString(),
							false)
					.commit();

			loadCoinsRequest();
			((HomeActivity) getActivity()).refreshUserInfo();

			view.findViewById(R.id.layout_content_ask_coins).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.layout_facebook_button).setVisibility(
					View.INVISIBLE);
		}
	}

	/**
	 * Puts the guest layout back so the user can try the Facebook login again.
	 */
	private void unsucessMergeAccounts() {
		System.out.println("The accounts was not merged, cancelled process");

		view.findViewById(R.id.layout_content_ask_coins).setVisibility(
				View.INVISIBLE);
		view.findViewById(R.id.layout_facebook_button).setVisibility(View.VISIBLE);
	}

	/**
	 * A present user object means the register call produced a usable account; getJSONObject
	 * throws when it is absent, and the generic catch also covers a null response, both opening
	 * the conflict dialog.
	 */
	private void checkMergeConficltsAccounts(JSONObject response) {
		try {
			response
					.getJSONObject(HTTPValues.VAR_IN_JSON_USER
							.getString());
			sucessMergeAccounts(response);
		} catch (JSONException e) {
			System.out.println(
					"user not received, possible account conflicts...showing popup for resolve");
			((WOFAActivity) getActivity()).startDialogConflictMerge(response);
		} catch (Exception e) {
			System.out.println(
					"user not received, possible account conflicts...showing popup for resolve");
			((WOFAActivity) getActivity()).startDialogConflictMerge(response);
		}

	}

	@Override
	public void manageDataFromFacebook(GraphUser user) {
		super.manageDataFromFacebook(user);

		// The Facebook callback can arrive after the fragment has been detached, so the merge
		// dialog opens only while attached.
		if (getActivity() != null) {
			((WOFAActivity) getActivity()).startDialogMerge();
		}
	}

	/**
	 * With 2 super-goal packs and 3 coin packs from the server, arraySuperGoals gets 3 entries,
	 * arrayCoins 4, and 3 store ids are sent on.
	 */
	private void loadDataToBuy(JSONObject response) {
		try {

			JSONObject free = new JSONObject();

			// Free super-goal entry: pack id -1, price 0 and 1 point.
			free.put(HTTPValues.VAR_IN_JSON_ID_PACK.getString(), -1);
			free.put(HTTPValues.VAR_IN_JSON_PRICE_PACK.getString(), 0);
			free.put(HTTPValues.VAR_IN_JSON_POINTS_PACK.getString(), 1);

			arraySuperGoals = new JSONArray();
			arraySuperGoals.put(free);

			JSONArray helper = response.getJSONArray(HTTPValues.VAR_IN_JSON_SUPER_GOAL_PACKS.getString());
			for (int i = 0; i < helper.length(); i++) {
				arraySuperGoals.put(helper.get(i));
			}

			JSONObject free2 = new JSONObject();
			free2.put(HTTPValues.VAR_IN_JSON_ID_PACK.getString()
					, -1);

			free2.put(HTTPValues.VAR_IN_JSON_PRICE_PACK.getString()
					, 0);

			// Free coin entry: pack id -1, price 0, 50 coins, image 0 and an empty store id.
			free2.put(HTTPValues.VAR_IN_JSON_COINS.getString(), 50);
			free2.put(HTTPValues.VAR_IN_JSON_GOOGLE_ID_PACK.getString(), "");
			free2.put(HTTPValues.VAR_IN_JSON_IMAGE_NUM.getString(), 0);

			arrayCoins = new JSONArray();
			arrayCoins.put(free2);

			JSONArray helper2 = response.getJSONArray(HTTPValues.VAR_IN_JSON_COINS_PACKS.getString());
			for (int i = 0; i < helper2.length(); i++) {
				arrayCoins.put(helper2.get(i));
			}

			int lengthCoins = arrayCoins.length();
			// One slot fewer than arrayCoins because index 0 is the free entry, which is skipped
			// by starting the loop at 1.
			String[] stringWebService = new String[lengthCoins - 1];

			for (int i = 1; i < lengthCoins; i++) {
				JSONObject obj = arrayCoins.getJSONObject(i);

				stringWebService[i - 1] = obj
						.getString(HTTPValues.VAR_IN_JSON_GOOGLE_ID_PACK
								.getString());
			}

			// Its result comes back in taskSucess as SERVICE_ACCESS_GOOGLE_IN_APP_SERVICE and is
			// handed to mergeDataToBuy.
			AccessGoogleInAppTask task = new AccessGoogleInAppTask(this,
					HTTPValues.SERVICE_ACCESS_GOOGLE_IN_APP_SERVICE,
					((HomeActivity) getActivity()).getmService());
			task.execute(stringWebService);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs the arrays from loadDataToBuy; with 3 super goals and 4 coin packs, indices 0 to 2
	 * hold super goals and 3 to 6 hold coin packs.
	 */
	private void mergeDataToBuy(HashMap<String, JSONObject> responseGoogle) {
		try {
			JSONArray arrayItems = new JSONArray();

			int lengthSuperGoals = arraySuperGoals.length();

			for (int i = 0; i < lengthSuperGoals; i++) {
				JSONObject obj = arraySuperGoals.getJSONObject(i);
				// Tags each entry with its product type so the adapter can tell the two kinds
				// apart in one list.
				obj.put(HTTPValues.VAR_IN_JSON_TYPE_PRODUCT.getString(),
						HTTPValues.VAR_IN_JSON_SUPER_GOAL_TYPE.getInteger());
				arrayItems.put(i, obj);
			}

			int lengthCoins = arrayCoins.length() + lengthSuperGoals;

			for (int i = lengthSuperGoals; i < lengthCoins; i++) {
				// Shifts the list index back into arrayCoins, so list index 3 reads arrayCoins[0],
				// the free coin entry.
				JSONObject obj = arrayCoins.getJSONObject(i - lengthSuperGoals);
				obj.put(HTTPValues.VAR_IN_JSON_TYPE_PRODUCT.getString()
						, HTTPValues.VAR_IN_JSON_COINS_TYPE.getInteger());
				// Attaches the store data looked up by the pack's store id.
				obj.put(HTTPValues.VAR_IN_JSON_DATA_FROM_GOOGLE.getString(),
						responseGoogle
								.get(obj
										.getString(HTTPValues.VAR_IN_JSON_GOOGLE_ID_PACK
												.getString())));
				arrayItems.put(i, obj);
			}

			adapter = new ItemsBuyHztalAdapter(arrayItems,
					BuyCoinsFragment.this);

			horizontalItemsBuy.setOverScrollMode(View.OVER_SCROLL_NEVER);

			// Replaces the scroll listener from onCreateView; a scroll state change releases the
			// adapter's focused child.
			horizontalItemsBuy.setOnScrollListener(new AbsHListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsHListView listView, int scrollState) {
					adapter.releaseFocusedChild();
				}

				@Override
				public void onScroll(AbsHListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});

			horizontalItemsBuy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
					adapter.releaseFocusedChild();
					// Guests get a confirmation dialog first; registered users go straight to the
					// adapter's click handling.
					if (prefs.getBoolean(GeneralEnums.USER_GUEST.toString(), true)) {
						final View ss = inflater.inflate(R.layout.dialog_buy_without_register, null);
						final Button b = (Button) ss.findViewById(R.id.button_register_fb_dialog);

						GeneralUtilitiesWOFA.setTypeFace(
								((ApplicationWOFA) getActivity().getApplication()).getCustomTypeface(),
								(ViewGroup) ss);

						final Dialog connectionDialog = new Dialog(getActivity());
						connectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						connectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
										android.graphics.Color.TRANSPARENT
								)
						);
						connectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						// Not cancelable, so the dialog closes only through one of its two
						// buttons.
						connectionDialog.setCancelable(false);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), RegisterActivity.class);
								intent.putExtra("isForRegister", true);
								startActivity(intent);
								connectionDialog.dismiss();
							}
						});
						ss.findViewById(R.id.button_confirm_buy_without_register).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								connectionDialog.dismiss();
								// Dismisses the dialog first, then forwards the click using the
								// view, position and id captured from the original click.
								adapter.onItemClick(null, view, position, id);
							}
						});

						connectionDialog.setContentView(ss);
						connectionDialog.show();
					} else {
						adapter.onItemClick(null, view, position, id);
					}
				}
			});

			horizontalItemsBuy.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches each finished task by the service it called; a successful Facebook register is
	 * still checked for account conflicts before anything is stored.
	 */
	@Override
	public void taskSucess(HTTPValues serviceURL, Object response) {

		switch (serviceURL) {
		case SERVICE_FACEBOOK_REGISTER:
			checkMergeConficltsAccounts((JSONObject) response);
			break;
		case SERVICE_FACEBOOK_MERGE_SELECT:
			sucessMergeAccounts((JSONObject) response);
			break;
		case SERVICE_GUEST_MERGE_SELECT:
			sucessMergeAccounts((JSONObject) response);
			break;
		case SERVICE_GET_PACKS_BUY:
			loadDataToBuy((JSONObject) response);
			break;
		case SERVICE_ASK_COINS:
			String er = response.toString();
			String s = "" + er;
			break;
		case SERVICE_ACCESS_GOOGLE_IN_APP_SERVICE:
			mergeDataToBuy((HashMap<String, JSONObject>) response);
			break;
		case SERVICE_GET_COIN_REQUESTS:
			setCoinRequestinUI((JSONObject) response);
			break;
		// After an accept or deny, the request list is fetched again so the handled request no
		// longer shows.
		case SERVICE_ACCEPT_COIN_REQ:
			loadCoinsRequest();
			Toast.makeText(
					getActivity(),
					getString(R.string.text_coin_req_accepted),
					Toast.LENGTH_SHORT
					)
					.show();
			break;
		case SERVICE_DENY_COIN_REQ:
			loadCoinsRequest();
			Toast.makeText(
					getActivity(),
					getString(R.string.text_coin_req_denied),
					Toast.LENGTH_SHORT
					)
					.show();
			break;
		case SERVICE_BUY_SUPER_GOALS:
			// A super-goal purchase answers with the updated user, which is stored and then
			// redrawn by the activity.
			JSONObject user = ((JSONObject) response).optJSONObject(
					HTTPValues.VAR_IN_JSON_USER.getString());
			((ApplicationWOFA) getActivity().getApplication()).setUserObject(
					user);
			((HomeActivity) getActivity()).refreshUserData();
			break;
		default:
			break;
		}
	}

	/**
	 * A failed Facebook register also goes through the conflict check, which opens the conflict
	 * dialog when the response has no user object; failed merge selections restore the login
	 * layout, and other failures are ignored.
	 */
	@Override
	public void taskUnsuccess(HTTPValues serviceURL, Object response,
			Exception exception, int jsonErrorCode) {

		switch (serviceURL) {

		case SERVICE_FACEBOOK_REGISTER:

			checkMergeConficltsAccounts((JSONObject) response);
			break;

		case SERVICE_FACEBOOK_MERGE_SELECT:
			unsucessMergeAccounts();
			break;

		case SERVICE_GUEST_MERGE_SELECT:
			unsucessMergeAccounts();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the purchase from the PendingIntent stored under BUY_INTENT; it is started on the
	 * activity with request code 1001, so the result reaches the activity's onActivityResult.
	 */
	public void continuePurchase(Bundle buyIntentBundle, JSONObject objectToBuy)

	{
		PendingIntent pendingIntent = buyIntentBundle
				.getParcelable("BUY_INTENT");

		try {
			// Start purchase flow (this brings up the Google Play UI).
			// Result will be delivered through onActivityResult().
			getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
					new Intent(),

					Integer.valueOf(0),

					Integer.valueOf(0),

					Integer.valueOf(0));

		} catch (IntentSender.SendIntentException e) {
			Toast pToast;
			pToast = Toast.makeText(
					getActivity().getApplicationContext(),
					getString(R.string.text_error_purchase_not_finished),
					Toast.LENGTH_LONG);
			pToast.show();
		} catch (NullPointerException e) {
			Toast pToast;
			pToast = Toast.makeText(
					getActivity().getApplicationContext().getApplicationContext(),
					getString(R.string.text_error_purchase_not_finished),
					Toast.LENGTH_LONG);
			pToast.show();
		}
	}

	/**
	 * Experience 0 to 9 gives level "0"; otherwise each 30 points above 10 adds a level: 10 and 39
	 * give 1, 40 gives 2, 100 gives 4. Non-numeric input throws NumberFormatException.
	 */
	public String calculateLevel(String Experience) {
		int experience = Integer.parseInt(Experience);
		if (experience <= 9) {
			return "0";
		} else {
			int level = ((experience - 10) / 30) + 1;
			return String.valueOf(level);
		}
	}

	/**
	 * Plays a rewarded ad only when one is playable, first storing on the activity the coin count
	 * and what the ad is for; the rewarded user id is the stored user id plus a coins suffix.
	 */
	public void ShowAddForCoins(String CoinsNumber) {
		if (((HomeActivity)getActivity()).vunglePub.isAdPlayable()) {
			((HomeActivity) getActivity()).coinsNumber = CoinsNumber;
			AdConfig config = new AdConfig();
			config.setIncentivized(true);
			config.setIncentivizedUserId(prefs.getString(GeneralEnums.USER_ID.toString(), "") + ":VUNGLE_COINS");
			((HomeActivity) getActivity()).playingFor = GeneralEnums.COINS.toString();
			((HomeActivity)getActivity()).vunglePub.playAd(config);
		} else {
			Toast.makeText(getActivity(), R.string.text_free_retry, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as ShowAddForCoins with a super-goal suffix and purpose, and no coin count.
	 */
	public void ShowAddForSuperGoals() {
		if (((HomeActivity)getActivity()).vunglePub.isAdPlayable()) {
			AdConfig config = new AdConfig();
			config.setIncentivized(true);
			config.setIncentivizedUserId(prefs.getString(GeneralEnums.USER_ID.toString(), "") + ":VUNGLE_SUPERGOAL");
			((HomeActivity) getActivity()).playingFor = GeneralEnums.SUPERGOALS.toString();
			((HomeActivity)getActivity()).vunglePub.playAd(config);
		} else {
			Toast.makeText(getActivity(), R.string.text_free_retry, Toast.LENGTH_SHORT).show();
		}
	}
}
