/*
 * Builds a coupon entry dialog whose confirm button passes the typed text to the activity's
 * promoChecker, then reports the outcome in a second alert. On acceptance the alert shows the
 * checker's end date in the device's date format; on rejection it shows an error message with no
 * button.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

public class CouponCodeDialogBuilder {
	static Dialog CreateDialog(final ArashiActivity context){
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View theCouponCodeDialogLayout = factory.inflate(R.layout.coupon_code, (ViewGroup) context.findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(theCouponCodeDialogLayout);
		builder.setTitle(R.string.enter_coupon_code);
		final EditText theCouponCodeEditText = (EditText)theCouponCodeDialogLayout.findViewById(R.id.coupon);
		builder.setPositiveButton(R.string.check_code, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
						EnterPromoCode(context, theCouponCodeEditText.getText().toString());
			}
		});
		Dialog theDialog = builder.create();
		// Tapping outside closes the dialog without checking any code.
		theDialog.setCanceledOnTouchOutside(true);
		// Requests the soft keyboard as the dialog opens so the code can be typed at once.
		theDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return theDialog;
	}
	
	/**
	 * Returns true only when promoChecker accepts the text; the click handler above ignores this
	 * result.
	 */
	static boolean EnterPromoCode(final ArashiActivity context, String aCouponCodeText) {
		if (context.promoChecker.EnterPromoCode(aCouponCodeText) ) {
			java.text.DateFormat theDateFormat = DateFormat.getDateFormat(context);
			// The end date is read only after the checker has accepted the code.
			String theDateString = theDateFormat.format(context.promoChecker.GetEndDate());
			AlertDialog.Builder theBuilder = new AlertDialog.Builder(context);
			theBuilder.setTitle(R.string.success);
			theBuilder.setMessage(context.getResources().getString(R.string.unlocked_full_until) + " " + theDateString);
			theBuilder.setPositiveButton(android.R.string.ok, null);
			AlertDialog theDialog = theBuilder.create();
			theDialog.show();
			return true;
		}
		else {
			// This alert sets no button, so the user dismisses it some other way.
			AlertDialog.Builder theBuilder = new AlertDialog.Builder(context);
			theBuilder.setTitle(R.string.error);
			theBuilder.setMessage(R.string.invalid_code);
			AlertDialog theDialog = theBuilder.create();
			theDialog.show();
		}
		return false;
	}
}
