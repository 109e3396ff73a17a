// Stand-in for the Facebook SDK's LoginResult: what a successful sign-in hands to its callback.
package com.facebook.login;

public class LoginResult {
}
