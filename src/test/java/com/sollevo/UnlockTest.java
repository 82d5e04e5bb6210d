/*
 * Robolectric tests of how the free edition unlocks: through the About dialog's store and coupon
 * buttons, a leftover promotion flag, a Facebook share that grants an hour, and a trial timer that
 * runs out. The Facebook library answers as cancelled unless setUserLogsInAndShares(true) is
 * called first. The checks read the store intents started, the dialogs, the preferences and the
 * engine's full-version calls.
 */
package com.sollevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.facebook.FacebookSdk;

import org.junit.Test;

public class UnlockTest extends ArashiTestCase {
	@Test public void AboutDialogRatesAndRefusesEveryCouponCodeSinceThePromotionEnded() throws Exception {
		ArashiActivity theActivity = Start();
		theActivity.CreateDialog(ArashiActivity.DIALOG_ABOUT_ID).show();
		AlertDialog theAbout = Shown();
		theAbout.findViewById(R.id.rate).performClick();
		// In the default environment the market: intent starts without error; after NoAppStore it
		// throws, and the click falls back to the web address.
		assertEquals("market://details?id=com.sollevo", shadowOf(theActivity).getNextStartedActivity().getDataString());
		NoAppStore("https://play.google.com/store/apps/details?id=com.sollevo");
		theAbout.findViewById(R.id.rate).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.sollevo", shadowOf(theActivity).getNextStartedActivity().getDataString());

		theAbout.findViewById(R.id.coupon_code).performClick();
		AlertDialog theCoupon = Shown();
		((EditText) theCoupon.findViewById(R.id.coupon)).setText("APPGRATUITA");
		theCoupon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		assertEquals("Invalid code", shadowOf(Shown()).getMessage().toString());
		assertTrue(Logs("FirebaseAnalytics").toString().contains("item_id=coupon"));
		assertTrue(Engine().contains("NativeSetIsFullVersion 0"));
		assertFalse(Engine().contains("NativeSetIsFullVersion 1"));
	}

	@Test public void PromotionLeftFrom2014IsEndedAndCleared() throws Exception {
		// A stored true flag must make the start show "Promotion ended" and leave the full version
		// locked. The flag must be written as false rather than removed, because getBoolean's
		// default of true would then fail the check.
		Settings().edit().putBoolean(AppGratuitaChecker.APPGRATUITA, true).commit();
		ArashiActivity theActivity = Start();
		assertTrue(WasShown("Promotion ended"));
		assertFalse(Settings().getBoolean(AppGratuitaChecker.APPGRATUITA, true));
		assertFalse(theActivity.HasUnlockedFullVersion());
	}

	@Test public void SharingOnFacebookUnlocksAnHour() throws Exception {
		ArashiActivity theActivity = Start();
		theActivity.CreateDialog(ArashiActivity.DIALOG_ABOUT_ID).show();
		AlertDialog theAbout = Shown();
		// Set after Start, because sdkInitialize resets the answer to cancelled; the share
		// dialog's confirm then succeeds.
		FacebookSdk.setUserLogsInAndShares(true);
		theActivity.CreateDialog(ArashiActivity.DIALOG_SHARE_ARASHI).show();
		Shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		// A successful share shows "Arashi has been shared", closes the About dialog and grants 60
		// × 60 × 1000 = 3,600,000 ms.
		assertEquals("Arashi has been shared", Title(Shown()));
		assertFalse(theAbout.isShowing());
		assertEquals(60 * 60 * 1000, theActivity.QueryFullVersionTimeLeft());
		assertTrue(Engine().contains("NativeSetIsFullVersion 1"));
		assertTrue(Logs("FirebaseAnalytics").toString().contains("item_id=share success"));
	}

	@Test public void FacebookLeftAloneOnlyLogsTheCancel() throws Exception {
		ArashiActivity theActivity = Start();
		theActivity.CreateDialog(ArashiActivity.DIALOG_SHARE_ARASHI).show();
		// Without setUserLogsInAndShares the login reports a cancel, which only logs "login
		// cancelled".
		Shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		String theEvents = Logs("FirebaseAnalytics").toString();
		assertTrue(theEvents, theEvents.contains("item_id=login cancelled"));
		assertFalse(theEvents, theEvents.contains("success"));
		assertFalse(theActivity.HasUnlockedFullVersion());
		assertFalse(Engine().contains("NativeSetIsFullVersion 1"));
	}

	@Test public void TrialOverWhenTheHourIsUsedUp() throws Exception {
		// Starting with 1 ms left still unlocks first; after that the timer must expire and show
		// the trial-over dialog.
		Settings().edit().putInt("time_left", 1).commit();
		ArashiActivity theActivity = Start();
		assertTrue(Engine().contains("NativeSetIsFullVersion 1"));
		// Polls up to 100 times, 100 ms apart (about ten seconds at most), idling the looper so
		// the timer's end can post its dialog.
		for (int i = 0; i < 100 && !WasShown("Your trial is over!"); i++) {
			Thread.sleep(100);
			Idle();
		}
		assertEquals("Your trial is over!", Title(Shown()));
		assertEquals(0, theActivity.QueryFullVersionTimeLeft());
		assertTrue(Engine().contains("NativeSetIsFullVersion 0"));
		// The trial-over button opens a store page for com.arashi rather than the app's own
		// package id, so NoAppStore registers that web address and the click must fall back to it.
		NoAppStore("https://play.google.com/store/apps/details?id=com.arashi");
		Shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		assertEquals("https://play.google.com/store/apps/details?id=com.arashi", shadowOf(theActivity).getNextStartedActivity().getDataString());
	}
}
