package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/**
 * What FacebookActivity hands back to LoginManager for the login request it was started with
 * (Facebook SDK 4.11; its result classes are package-private).
 */
public class FacebookLoginResults {

	public static Intent success(Intent started, AccessToken token) {
		LoginClient.Request request = started.getParcelableExtra(LoginFragment.EXTRA_REQUEST);
		return new Intent().putExtra(LoginFragment.RESULT_KEY,
				LoginClient.Result.createTokenResult(request, token));
	}
}
