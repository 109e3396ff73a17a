// Stand-in for the Facebook SDK's AccessToken: the current token is set when the stand-in user
// signs in with a LoginButton.
package com.facebook;

public class AccessToken {

	private static AccessToken current;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	/**
	 * Null until a LoginButton has been tapped in this process.
	 */
	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}
}
