/*
 * Builds the About dialog from the about layout. Its title carries the app name and the installed
 * version, and its four buttons share one click listener that logs an analytics event and then
 * opens a store page or a follow-up dialog. The buy and coupon buttons show only while the
 * activity reports the free edition. The built dialog is kept in a static field so that
 * CloseDialog can dismiss it later, and each CreateDialog call replaces that reference with the
 * newest dialog.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutDialogBuilder {
	/**
	 * Holds the latest dialog from CreateDialog, or null once CloseDialog has run; only one dialog
	 * is tracked at a time.
	 */
	private static Dialog mAboutDialog = null;

	public static Dialog CreateDialog(final ArashiActivity context){
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View theAboutDialogLayout = factory.inflate(R.layout.about, (ViewGroup) context.findViewById(R.id.layout_root));
		// Stays empty if the package lookup fails, so the title then reads the app name followed
		// by a lone space.
		String theVersion = "";
		try {
			theVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		TextView theTitle = (TextView) theAboutDialogLayout.findViewById(R.id.about_title);
		theTitle.setText(context.getString(R.string.app_name) + " " + theVersion);

		View.OnClickListener theListener = new View.OnClickListener() {
			@Override public void onClick(View aButton) {
				// Dispatches on the id of the clicked view; an id outside the four cases does
				// nothing.
				switch (aButton.getId()) {
				case R.id.rate:
					context.analytics.LogAnalytics(Analytics.TYPE_ABOUT_DIALOG, Analytics.ID_RATE);
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
					catch (ActivityNotFoundException anfe) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
					}
					break;
				case R.id.more_apps:
					context.analytics.LogAnalytics(Analytics.TYPE_ABOUT_DIALOG, Analytics.ID_MORE_APPS);
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sollevo")));
					}
					catch (ActivityNotFoundException anfe) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sollevo")));
					}
					break;
				case R.id.buy:
					context.analytics.LogAnalytics(Analytics.TYPE_ABOUT_DIALOG, Analytics.ID_BUY);
					// The false is passed through to BuyDialogBuilder, which sets its meaning.
					BuyDialogBuilder.CreateDialog(context, false).show();
					break;
				case R.id.coupon_code:
					context.analytics.LogAnalytics(Analytics.TYPE_ABOUT_DIALOG, Analytics.ID_COUPON);
					CouponCodeDialogBuilder.CreateDialog(context).show();
					break;
				}
			}
		};
		// Every id here must exist in the about layout, or findViewById returns null and
		// setOnClickListener throws.
		int[] theButtons = { R.id.rate, R.id.more_apps, R.id.buy, R.id.coupon_code };
		for (int theButton : theButtons)
			theAboutDialogLayout.findViewById(theButton).setOnClickListener(theListener);
		// Listeners go on all four buttons first; GONE in the full edition then hides buy and
		// coupon and also frees their space in the layout.
		int theFreeVisibility = context.FREE_VERSION ? View.VISIBLE : View.GONE;
		theAboutDialogLayout.findViewById(R.id.buy).setVisibility(theFreeVisibility);
		theAboutDialogLayout.findViewById(R.id.coupon_code).setVisibility(theFreeVisibility);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(theAboutDialogLayout);
		builder.setTitle(R.string.about);
		// A null listener lets OK simply close the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		mAboutDialog = builder.create();
		return mAboutDialog;
	}

	/**
	 * Does nothing when no dialog is tracked, so repeated calls do no harm; clearing the field
	 * stops a second dismiss on the same dialog.
	 */
	public static void CloseDialog() {
		if (mAboutDialog != null) {
			mAboutDialog.dismiss();
			mAboutDialog = null;
		}
	}
}
