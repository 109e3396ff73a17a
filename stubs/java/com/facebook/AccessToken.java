// Stand-in for the Facebook SDK's AccessToken: the current token is set when the stand-in user
// signs in with a LoginButton or the LoginManager.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

	private static AccessToken current;

	private final String token;
	private final Set<String> permissions;

	public AccessToken(String token) {
		this(token, Collections.<String>emptySet());
	}

	public AccessToken(String token, Collection<String> permissions) {
		this.token = token;
		this.permissions = new HashSet<>(permissions);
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

	/**
	 * The permissions granted with this token (a LoginButton's sign-in records none).
	 */
	public Set<String> getPermissions() {
		return permissions;
	}
}
