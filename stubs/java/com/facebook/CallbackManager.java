// Stand-in for the Facebook SDK's CallbackManager: hands a login result that comes back through
// onActivityResult to the callback a LoginButton registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

	private int loginRequestCode;
	private FacebookCallback<LoginResult> loginCallback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/**
	 * Called by LoginButton.registerCallback with the request code its sign-in reports under.
	 */
	public void registerLoginCallback(int requestCode, FacebookCallback<LoginResult> callback) {
		loginRequestCode = requestCode;
		loginCallback = callback;
	}

	/**
	 * Results under other request codes are not for this manager and are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (loginCallback == null || requestCode != loginRequestCode) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			loginCallback.onSuccess(new LoginResult());
		} else {
			loginCallback.onCancel();
		}
	}
}
