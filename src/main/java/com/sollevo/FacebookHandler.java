/*
 * Drives a share-to-Facebook flow and logs each outcome through context.analytics. Initialize must
 * run first: it sets up the SDK, one CallbackManager shared by login and sharing, and the share
 * dialog. Start requests login; a successful login opens the share dialog with this app's Play
 * Store link, and a successful share calls ArashiHasBeenShared on the activity. The activity must
 * forward its onActivityResult here for the SDK callbacks to fire.
 */
package com.sollevo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class FacebookHandler
{
	private ArashiActivity context;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	
	FacebookHandler(ArashiActivity context)
	{
		this.context = context;
	}
	
	public void Initialize()
	{
		FacebookSdk.sdkInitialize(context.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult result)
			{
				context.analytics.LogAnalytics(Analytics.TYPE_FACEBOOK, Analytics.ID_LOGIN_SUCCESS);
				// shareDialog is assigned later in Initialize; this callback reads it only when a
				// login finishes, by which time it is set if Start runs after Initialize.
				shareDialog.show(new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
						.build());
			}
			public void onCancel()
			{
				context.analytics.LogAnalytics(Analytics.TYPE_FACEBOOK, Analytics.ID_LOGIN_CANCELLED);
			}
			public void onError(FacebookException error)
			{
				context.analytics.LogAnalytics(Analytics.TYPE_FACEBOOK, Analytics.ID_LOGIN_ERROR);
			}
		});
		shareDialog = new ShareDialog(context);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			public void onSuccess(Sharer.Result result)
			{
				context.analytics.LogAnalytics(Analytics.TYPE_FACEBOOK, Analytics.ID_SHARE_SUCCESS);
				context.ArashiHasBeenShared();
			}
			public void onCancel()
			{
				context.analytics.LogAnalytics(Analytics.TYPE_FACEBOOK, Analytics.ID_SHARE_CANCELLED);
			}
			public void onError(FacebookException error)
			{
				context.analytics.LogAnalytics(Analytics.TYPE_FACEBOOK, Analytics.ID_SHARE_ERROR);
			}
		});
	}
	
	public void Start()
	{
		// Only the public_profile read permission is asked for; the outcome comes back through
		// callbackManager, not as a return value.
		LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results arriving before Initialize are dropped rather than throwing.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	// The Facebook SDK runs on Android 4.0.3 (API 15) and later.
	public boolean IsDeviceCompatible()
	{
		return Build.VERSION.SDK_INT >= 15;
	}
}
