// Stand-in for the Facebook SDK (see FacebookSdk.java): a sign-in service that is not rebuilt.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager
{
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance()
	{
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		// Unlike the SDK's login screen, this answers at once, ignoring the activity and
		// permissions.
		FacebookSdk.answer(callback, new LoginResult());
	}
}
