// Stand-in for the Facebook SDK, a sign-in service whose Android libraries need packages that Maven Central
// does not serve. It opens no Facebook screen and reaches no server: its login and share answer at once that
// the user cancelled, unless a test's own call to setUserLogsInAndShares(true) says that the user logged in
// and shared. Each start of the SDK (sdkInitialize) sets that answer back to cancelled.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private static boolean userLogsInAndShares;

	public static void sdkInitialize(Context context)
	{
		userLogsInAndShares = false;
	}

	// For tests only: what the user answers to the next logins and shares.
	public static void setUserLogsInAndShares(boolean answer)
	{
		userLogsInAndShares = answer;
	}

	public static <RESULT> void answer(FacebookCallback<RESULT> callback, RESULT result)
	{
		if (userLogsInAndShares)
			callback.onSuccess(result);
		else
			callback.onCancel();
	}
}
