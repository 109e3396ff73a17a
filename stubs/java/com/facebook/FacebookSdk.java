// Stand-in for the Facebook SDK's FacebookSdk: initialising needs nothing here, the stand-in
// user comes from standin-users.json.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
	}
}
