/*
 * Base activity for the app's screens. It shows a sliding notification bar fed from the
 * application's notification queue, replays actions that preference flags ask for when a screen
 * resumes, and tracks whether the app is visible. A 5-second timer shows each queued item; when it
 * finishes it pops that item and either shows the next one or animates the bar out, and
 * onAnimationEnd then removes the view. The bar works only after activateListenNotifications(true)
 * has built its layout and animations; until then layoutNotification is null and every bar path
 * does nothing. The class also opens the goal, merge and conflict dialogs and a no-network retry
 * dialog, and dismisses them from their listener callbacks.
 */
package com.miviza.wofa.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviza.wofa.ApplicationWOFA;
import com.miviza.wofa.R;
import com.miviza.wofa.enums.GeneralEnums;
import com.miviza.wofa.enums.GeneralValues;
import com.miviza.wofa.enums.HTTPValues;
import com.miviza.wofa.fragment.dialog.ConflictMergeDialog;
import com.miviza.wofa.fragment.dialog.ContinueMergeDialog;
import com.miviza.wofa.fragment.dialog.GoalBetDialog;
import com.miviza.wofa.utils.GeneralUtilitiesWOFA;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Subclasses supply the two HTTP result callbacks. This class is itself the click, animation and
 * dialog listener for the views and dialogs it creates.
 */
public abstract class WOFAActivity extends FragmentActivity implements Animation.AnimationListener,View.OnClickListener,GoalBetDialog.GoalBetDialogListener, ContinueMergeDialog.ContinueMergeListener, ConflictMergeDialog.ConflictMergeListener {

	// Google Analytics
	GoogleAnalytics mGaInstance;
	Tracker mGaTracker; 

	/**
	 * True from when the bar view is added to the container until the hide animation ends or
	 * onPause runs; it stops the same view from being added twice.
	 */
	boolean notifInScreen=false;
	boolean showGoalCeleb=false;
	Dialog connectionDialog;
	GoalBetDialog dialogGoal;
	ContinueMergeDialog dialogMerge;
	ConflictMergeDialog dialogconflictMerge;
	/**
	 * getScreenState returns this list itself, so changes made by callers change this field.
	 */
	private LinkedList<GeneralEnums> screenState=new LinkedList<>();

	public abstract void taskSucess(HTTPValues codigo,Object resultado);
	public abstract void taskUnsuccess(HTTPValues taskId,Object resultado,Exception ex, int statusCode);

	public LinkedList<GeneralEnums> getScreenState() {
		return screenState;
	}

	/**
	 * There is at most one live timer, because each show cancels the previous one before creating
	 * its own.
	 */
	CountDownTimer timerCustomBar; 
	RelativeLayout layoutNotification;

	@Override
	public void onCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	Animation animShowNotif;
	Animation animHideNotif;

	/**
	 * Both animations report to this activity, which is how onAnimationEnd learns that the hide
	 * has finished. The layout is inflated without a parent and is attached to the container frame
	 * only when it is shown.
	 */
	public void activateListenNotifications(boolean avaliable) {
		if (avaliable) {
			animShowNotif = AnimationUtils.loadAnimation(this, R.anim.from_top_in_notif);
			animHideNotif = AnimationUtils.loadAnimation(this, R.anim.to_top_out_notif);

			animHideNotif.setAnimationListener(this);
			animShowNotif.setAnimationListener(this);
			layoutNotification = (RelativeLayout) getLayoutInflater().inflate(R.layout.push_notif_custom_bar, null);
			layoutNotification.setOnClickListener(this);
			GeneralUtilitiesWOFA.setTypeFace(((ApplicationWOFA) getApplication()).getCustomTypeface(), layoutNotification);
		}
	}

	public void showGoalBetNotification(){
		dialogGoal = new GoalBetDialog();
		dialogGoal.show(getFragmentManager(), "goal");
	}

	public void showCustomNotificationBar (){
		System.out.println(getLocalClassName()+ " Show custom notif Bar!");
		// peekFirst reads the head without removing it. The head leaves the queue only when the
		// timer finishes or onPause pops it.
		JSONObject jsonObject = ((ApplicationWOFA)getApplication()).getNotificationQueue().peekFirst();

		// Refreshes the list when this is NotificationsActivity, and ignores any exception that
		// the refresh throws.
		if (this instanceof NotificationsActivity ) {
			try{
				((NotificationsActivity)this).updateUIList();
			}catch (Exception e1) {
				System.out.println("Exception expected when NotifActivity hide notifBar");
			}
		}
		if (layoutNotification!=null){
			// The view is added only once. A repeat call while it is showing only swaps the text
			// and starts a new timer in place of the running one.
			if (!notifInScreen){
				((FrameLayout)findViewById(R.id.layout_container_notification_push)).addView(layoutNotification);
				layoutNotification.setVisibility(View.VISIBLE);
				layoutNotification.startAnimation(animShowNotif);
				layoutNotification.setOnClickListener(this);
				notifInScreen = true;
			}

			buildCustomNotificationBarMessage(jsonObject);
			// A repeat call restarts the countdown for a full 5 seconds from that call.
			if (timerCustomBar!=null){
				timerCustomBar.cancel();
			}
			// The timer runs 5000 ms with 1000 ms ticks; the ticks only log, and the real work
			// happens in onFinish.
			timerCustomBar = new CountDownTimer(5000, 1000) {

				public void onTick(long millisUntilFinished) {
					System.out.println("tick count");
				}	

				public void onFinish() {
					((ApplicationWOFA)getApplication()).getNotificationQueue().pop();
					System.out.println("finish clock check if the queue its empty");
					if (((ApplicationWOFA)getApplication()).getNotificationQueue().isEmpty()){
						System.out.println("is empty hide custom bar");
						layoutNotification.startAnimation(animHideNotif);
					}else{
						System.out.println("is not empty, remain: "+((ApplicationWOFA)getApplication()).getNotificationQueue().size());
						showCustomNotificationBar();
					}
				}
			};
			timerCustomBar.start();
		}

	}

	/**
	 * optString returns an empty string when the key is missing, so the bar then shows blank text.
	 */
	private void buildCustomNotificationBarMessage(JSONObject jsonObject) {
		((TextView)layoutNotification.findViewById(R.id.text_notification_push)).setText(jsonObject.optString(HTTPValues.VAR_OUT_JSON_CUSTOM_NOTIF_BAR.getString()));
	}

	public void goToNotifications (){
		Intent intent = new Intent(this , NotificationsActivity.class);
		startActivity(intent);
		// The analytics event is sent only when the application returns a tracker.
		if (getmGaTracker() != null){
			getmGaTracker().send(new HitBuilders.EventBuilder()
			.setCategory(GeneralValues.TRACK_ANALYTICS_CATEG_HOME.getString())
			.setAction("button_press")
			.setLabel("Go Notifications")
			.build());
		}
	}


	@Override
	protected void onDestroy (){
		super.onDestroy();
		System.out.println(getLocalClassName()+ " Destroy!");
	}

	@Override
	protected void onPause (){
		super.onPause();
		System.out.println(getLocalClassName()+ " Pause!");
		// Cancelling here keeps onFinish from popping or re-showing while the activity is paused.
		if (timerCustomBar!=null){
			timerCustomBar.cancel();
		}
		if (layoutNotification!=null){
			if (notifInScreen){
				// Drops the item on screen so that a later resume doesn't show it again.
				// notifInScreen becomes false at once, but the view stays attached until the hide
				// animation ends.
				if (!((ApplicationWOFA)getApplication()).getNotificationQueue().isEmpty()){
					((ApplicationWOFA)getApplication()).getNotificationQueue().pop();
				}
				layoutNotification.startAnimation(animHideNotif);
				notifInScreen = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only a click on the bar layout does anything; every other id is ignored.
		switch (v.getId()) {
		case R.id.layout_push_notification:
			goToNotifications();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onResume (){

		super.onResume();
		System.out.println(getLocalClassName()+ " Resume!");
		//Para saber que el currentActivity esta en UI
		ApplicationWOFA.setCurrentActivity(this);
		SharedPreferences prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();

		// Only the first true flag, in this order, is handled and cleared; any others stay set for
		// a later resume. The two flags that open the transfer centre wait for Home.
		if (this instanceof HomeActivity || this instanceof BetActivity || this instanceof GameInCourseActivity || this instanceof LastGameActivity || this instanceof MyStatusActivity ){
			if (prefs.getBoolean(GeneralEnums.SHOW_GOAL_CELEBRATION.toString(), false)){
				System.out.println("show goal");
				editor.putBoolean(GeneralEnums.SHOW_GOAL_CELEBRATION.toString(),false);
				showGoalBetNotification();
			}else if (prefs.getBoolean(GeneralEnums.SHOW_NOTIFICATION_ACTIVITY.toString(), false)){
				System.out.println("go to notif");
				editor.putBoolean(GeneralEnums.SHOW_NOTIFICATION_ACTIVITY.toString(), false);
				goToNotifications();
			} else if(this instanceof HomeActivity && prefs.getBoolean(GeneralEnums.FROM_NOTIFICATION_PLAYERS_AVAILABLE.toString(), false)){
				System.out.println("go to playersAvailable");
				editor.putBoolean(GeneralEnums.FROM_NOTIFICATION_PLAYERS_AVAILABLE.toString(), false);
				((HomeActivity)this).goToTransferenceCenterFromMenu();
				((HomeActivity)this).setScreenStatus(GeneralEnums.MENU_ITEM_TRANSFERS);
			} else if (this instanceof HomeActivity && prefs.getBoolean(GeneralEnums.FROM_NOTIFICATION_COINS_REQUEST.toString(), false)){
				System.out.println("go to notifRequest");
				editor.putBoolean(GeneralEnums.FROM_NOTIFICATION_COINS_REQUEST.toString(), false);
				((HomeActivity)this).goToTransferenceCenterFromMenu();
				((HomeActivity)this).setScreenStatus(GeneralEnums.MENU_ITEM_TRANSFERS);
			}else if (layoutNotification!=null){
				if (!((ApplicationWOFA)getApplication()).getNotificationQueue().isEmpty()){
					showCustomNotificationBar();
				}
			}
		} else if (this instanceof NotificationsActivity ){
			// In this branch the flag only triggers a list refresh, and the bar check below runs
			// whether or not the flag was set.
			if (prefs.getBoolean(GeneralEnums.SHOW_NOTIFICATION_ACTIVITY.toString(), false)){
				editor.putBoolean(GeneralEnums.SHOW_NOTIFICATION_ACTIVITY.toString(), false);
				try{
					((NotificationsActivity)this).updateUIList();
				}catch (Exception e1) {
					System.out.println("Exception expected when NotifActivity resume from start");
				}
			}

			if (layoutNotification!=null){
				if (!((ApplicationWOFA)getApplication()).getNotificationQueue().isEmpty()){
					showCustomNotificationBar();
				}
			}
		}
		// This apply also saves every flag cleared above; until now those clears were only staged
		// in the editor.
		editor.putBoolean(GeneralEnums.STATUS_APP_VISIBLE.toString(), true).apply();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println(getLocalClassName()+ " Stop!");
		// When one activity opens another, the new one resumes before the old one stops. This
		// check keeps the old activity from writing visible=false after the new one has set it to
		// true.
		if (ApplicationWOFA.getCurrentActivity() == this){
			SharedPreferences prefs = getSharedPreferences(GeneralEnums.WOFA_PREFERENCES.toString(), Context.MODE_PRIVATE);
			prefs.edit().putBoolean(GeneralEnums.STATUS_APP_VISIBLE.toString(), false).apply();
			System.out.println("Closing the same currentActivity that its in UI");
		}
	}


	@Override
	public void onAnimationStart(Animation animation) {
		if (animation==animShowNotif){

		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The view is taken out of the container only here, after the hide animation has finished.
		if (animation==animHideNotif){
			notifInScreen = false;
			layoutNotification.setVisibility(View.INVISIBLE);
			layoutNotification.setOnClickListener(null);
			((FrameLayout)findViewById(R.id.layout_container_notification_push)).removeView(layoutNotification);

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onCLoseGoalBetDialog() {
		// dialogGoal is assigned only in showGoalBetNotification.
		dialogGoal.dismiss();
	}

	public boolean isShowGoalCeleb() {
		return showGoalCeleb;
	}


	public void setShowGoalCeleb(boolean showGoalCeleb) {
		this.showGoalCeleb = showGoalCeleb;
	}

	public ContinueMergeDialog getDialogMerge() {
		return dialogMerge;
	}
	//listener del de merge codigo
	@Override
	public void onCancelContinueMerge() {
		dialogMerge.dismiss();
	}

	@Override
	public void onConfirmMerge() {
		dialogMerge.dismiss();
	}

	public void startDialogMerge(){
		// The dialog reports back through onCancelContinueMerge or onConfirmMerge, and both of
		// those dismiss it.
		dialogMerge = new ContinueMergeDialog();
		dialogMerge.show(getFragmentManager(), "mergeContinue");
	}

	@Override
	public void onCancelConflictMerge() {

	}

	public ConflictMergeDialog getDialogconflictMerge() {
		return dialogconflictMerge;
	}
	/**
	 * The response is passed to the dialog as a JSON string in its arguments, under the
	 * CONFLICT_OBJECT key.
	 */
	public void startDialogConflictMerge(JSONObject response) {
		dialogconflictMerge = new ConflictMergeDialog();
		Bundle args = new Bundle();
		args.putString(GeneralEnums.CONFLICT_OBJECT.toString(), response.toString());
		dialogconflictMerge.setArguments(args);
		dialogconflictMerge.show(getFragmentManager(), "mergeConflict");
	}

	@Override
	public void selectGuestMerge() {
		// Both merge choices only dismiss the dialog here.
		dialogconflictMerge.dismiss();
	}
	@Override
	public void selectFBMerge() {
		dialogconflictMerge.dismiss();
	}

	public void hideHelp(){
		// Pops the top entry of the support fragment back stack.
		getSupportFragmentManager().popBackStack();
	}

	public Tracker getmGaTracker() {
		// Reads the tracker from the application on each call instead of using the mGa fields.
		return ApplicationWOFA.getTracker();
	}

	/**
	 * Posts the work to the UI thread, so callers on other threads can use it. While a dialog is
	 * still showing, later calls do nothing, so only one no-network dialog appears at a time.
	 */
	public void displayNoNetworkMessage(final Context context, final Callable<Void> myFunc){
		this.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Reuses the unregister-confirm layout and replaces its texts. The dialog is
					// built with the given context rather than with this activity.
					View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm_unregister_login, null);
					if (connectionDialog==null || !connectionDialog.isShowing()){
						Button retryButton = (Button) dialogView.findViewById(R.id.button_yes_unregister_continue);
						connectionDialog = new Dialog(context);
						connectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						connectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						connectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						// The dialog can't be cancelled, so the retry button is the only way to
						// close it.
						connectionDialog.setCancelable(false);
						
						retryButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dismisses first, then runs the retry callback. Any exception
								// from the callback is printed and the dialog stays closed.
								connectionDialog.dismiss();
								try {
									myFunc.call();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						((TextView) dialogView.findViewById(R.id.text_title_confirm_unregister)).setText(R.string.text_no_network_title);
						((TextView) dialogView.findViewById(R.id.text_subtitle_continue_unregister)).setText(R.string.text_no_network_desc);
						retryButton.setText(R.string.text_no_network_retry);
						connectionDialog.setContentView(dialogView);
						connectionDialog.show();
					}
				}catch (WindowManager.BadTokenException e) {
				}catch (Exception e) {
				}
			}
		});
	}



}
