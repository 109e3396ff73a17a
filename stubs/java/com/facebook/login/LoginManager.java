// Stand-in for the Facebook SDK's LoginManager: asking for publish permissions signs in the
// stand-in user, who grants them, and reports it to the fragment's onActivityResult as the SDK does.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.StandInUsers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

	/**
	 * The request code the result comes back under, the one of a LoginButton's sign-in.
	 */
	private static final int REQUEST_CODE = 0xFB;

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * The current token gets these permissions on top of those it had; then RESULT_OK reaches the
	 * fragment on the main thread, as a finished login screen would.
	 */
	public void logInWithPublishPermissions(final Fragment fragment, Collection<String> permissions) {
		Set<String> granted = new HashSet<>(permissions);
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (current != null) {
			granted.addAll(current.getPermissions());
		}
		AccessToken.setCurrentAccessToken(new AccessToken(StandInUsers.read().optString("token"), granted));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent());
			}
		});
	}
}
