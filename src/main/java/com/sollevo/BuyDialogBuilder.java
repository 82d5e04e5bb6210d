/*
 * Builds the purchase dialog, stores it in the activity's mBuyDialog and returns it. A
 * try-for-free button shows only in the free build, and only when facebookHandler reports the
 * device compatible; it opens the share dialog. Buy opens the store listing. With
 * aIncludeMaybeLaterButton set, both the exit button and cancelling shut the app down, so the
 * dialog acts as a gate.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class BuyDialogBuilder {
	public static Dialog CreateDialog(final ArashiActivity context, boolean aIncludeMaybeLaterButton){
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View theBuyDialogLayout = factory.inflate(R.layout.buy_dialog, (ViewGroup) context.findViewById(R.id.layout_root));
		boolean theCanTryForFree = context.FREE_VERSION;
		// Both conditions must hold before the free option is shown.
		theCanTryForFree =  theCanTryForFree && context.facebookHandler.IsDeviceCompatible();

		Button theTryForFreeButton = (Button) theBuyDialogLayout.findViewById(R.id.try_for_free);
		theTryForFreeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				context.analytics.LogAnalytics(Analytics.TYPE_BUY_DIALOG, Analytics.ID_TRY);
				context.CreateDialog(ArashiActivity.DIALOG_SHARE_ARASHI).show();
				// hide() rather than dismiss() keeps the dialog instance in mBuyDialog so it can
				// be shown again.
				if (context.mBuyDialog != null)
					context.mBuyDialog.hide();
			}
		});
		theTryForFreeButton.setVisibility(theCanTryForFree ? View.VISIBLE : View.GONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(theBuyDialogLayout);
		builder.setTitle(R.string.buy_arashi)
		.setPositiveButton(R.string.buy_arashi, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				context.analytics.LogAnalytics(Analytics.TYPE_BUY_DIALOG, Analytics.ID_BUY);
				// Tries the store app's URI first; when no app handles it, an
				// ActivityNotFoundException leads to the web listing instead.
				try {
					Intent theBuyAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.arashi")); 
					context.startActivity(theBuyAppIntent);
				}
				catch (ActivityNotFoundException anfe) {
					Intent theBuyAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.arashi")); 
					context.startActivity(theBuyAppIntent);
				}				
				if (context.mBuyDialog != null)
					context.mBuyDialog.hide();
			}
		});
		if (aIncludeMaybeLaterButton) {
			builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// cancel() fires the OnCancelListener set below, so this button also logs the
					// cancel analytics event.
					dialog.cancel();
					context.ShutDownApp();
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					context.analytics.LogAnalytics(Analytics.TYPE_BUY_DIALOG, Analytics.ID_CANCEL);
					context.ShutDownApp();
				}
			});
		}
		// Stored on the activity so the button handlers above can hide it; each call replaces any
		// earlier dialog.
		context.mBuyDialog = builder.create();
		return context.mBuyDialog;
	}
}
