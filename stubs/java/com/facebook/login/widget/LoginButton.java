// Stand-in for the Facebook SDK's LoginButton: a tap signs in the stand-in user and reports it,
// as the SDK does, to the fragment's onActivityResult (which hands it to a CallbackManager).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.StandInUsers;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

	/**
	 * The request code the sign-in result comes back under.
	 */
	private static final int REQUEST_CODE = 0xFB;

	private Fragment fragment;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The stand-in user grants whatever is asked.
	 */
	public void setReadPermissions(List<String> permissions) {
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		callbackManager.registerLoginCallback(REQUEST_CODE, callback);
	}

	/**
	 * Signs in at once, then reports RESULT_OK to the fragment on the main thread, as a finished
	 * login screen would. Without a fragment only the current token is set.
	 */
	@Override
	public boolean performClick() {
		super.performClick();
		AccessToken.setCurrentAccessToken(
				new AccessToken(StandInUsers.read().optString("token")));
		final Fragment target = fragment;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent());
				}
			});
		}
		return true;
	}
}
