/*
 * Robolectric tests of ArashiActivity drive it through launch, the options menu, the settings
 * dialogs, the back key and pause/resume. They check the results through the engine's log lines,
 * the Firebase analytics lines, toasts and the top dialog. Each test starts from the launcher
 * entry through ArashiTestCase.Start, which also ends the activity after the test. The free
 * edition is the default, and tests that need the full edition set FREE_VERSION to false on the
 * started activity before acting.
 */
package com.sollevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class ArashiActivityTest extends ArashiTestCase {
	/**
	 * Child 0 must be the GL view and child 1 the banner, and the engine must have been told
	 * particle size 2, 2000 particles and free edition (0).
	 */
	@Test public void StartsFromTheLauncherLockedWithTheEngineAndTheBanner() throws Exception {
		ArashiActivity theActivity = Start();
		ViewGroup theMain = (ViewGroup) theActivity.findViewById(R.id.mainLayout);
		assertTrue(theMain.getChildAt(0) instanceof ArashiGLSurfaceView);
		assertTrue(theMain.getChildAt(1) instanceof AdView);
		assertTrue(theActivity.FREE_VERSION);
		assertTrue(Engine().containsAll(Arrays.asList("NativeOnCreate", "NativeSetParticleSize 2",
				"NativeSetNumParticles 2000", "NativeSetIsFullVersion 0")));
	}

	/**
	 * The first start shows "What's new"; after it is dismissed, a second start in the same test
	 * must show nothing. The frequency check expects NativeOnCreate to be logged once even though
	 * two activities were started.
	 */
	@Test public void ChangeLogShowsOnTheFirstStartOfAVersionOnly() throws Exception {
		Start();
		assertTrue(WasShown("What's new"));
		Shown().dismiss();
		Start();
		assertNull(Shown());
		assertEquals(1, Collections.frequency(Engine(), "NativeOnCreate"));
	}

	/**
	 * Returns the first item whose title equals aTitle exactly; the AssertionError names the
	 * missing title, so a renamed menu entry shows plainly in the report.
	 */
	private static MenuItem Item(Menu aMenu, String aTitle) {
		for (int i = 0; i < aMenu.size(); i++)
			if (aTitle.equals(aMenu.getItem(i).getTitle().toString()))
				return aMenu.getItem(i);
		throw new AssertionError("no menu item " + aTitle);
	}

	@Test public void OptionsMenuOpensAboutAndLocksTheRestInTheFreeEdition() throws Exception {
		ArashiActivity theActivity = Start();
		Menu theMenu = new RoboMenu(theActivity);
		assertTrue(theActivity.onCreateOptionsMenu(theMenu));
		// Seven items are expected, so adding or removing a menu entry means changing this count.
		assertEquals(7, theMenu.size());
		// In the free edition a locked item returns false and only shows a toast, while About
		// still returns true and opens its dialog.
		assertFalse(theActivity.onOptionsItemSelected(Item(theMenu, "Particle size")));
		assertEquals("Only available in the full version", ShadowToast.getTextOfLatestToast());
		assertTrue(theActivity.onOptionsItemSelected(Item(theMenu, "About")));
		assertEquals("About", Title(Shown()));
	}

	@Test public void OptionsMenuOpensTheSettingsInTheFullEdition() throws Exception {
		ArashiActivity theActivity = Start();
		// Set after Start, so it changes only later menu and dialog handling, not what the engine
		// was told at launch.
		theActivity.FREE_VERSION = false;
		Menu theMenu = new RoboMenu(theActivity);
		theActivity.onCreateOptionsMenu(theMenu);

		assertTrue(theActivity.onOptionsItemSelected(Item(theMenu, "Particle size")));
		// Index 2 of the size list must map to size 3, as both the toast and the engine call show.
		shadowOf(Shown()).clickOnItem(2);
		assertEquals("Size: 3", ShadowToast.getTextOfLatestToast());
		assertTrue(Engine().contains("NativeSetParticleSize 3"));

		// Selecting Connect lines twice turns it on and then off again, so the engine sees 1 and
		// then 0.
		assertTrue(theActivity.onOptionsItemSelected(Item(theMenu, "Connect lines")));
		assertEquals("Connect lines: On", ShadowToast.getTextOfLatestToast());
		assertTrue(theActivity.onOptionsItemSelected(Item(theMenu, "Connect lines")));
		assertEquals("Connect lines: Off", ShadowToast.getTextOfLatestToast());
		assertTrue(Engine().containsAll(Arrays.asList("NativeSetLines 1", "NativeSetLines 0")));
	}

	@Test public void SettingsDialogsHandTheChoiceToTheEngine() throws Exception {
		ArashiActivity theActivity = Start();
		// Opened directly through CreateDialog, so no edition check applies; item 1 of the colour
		// list is "Speed", which is method 1.
		theActivity.CreateDialog(ArashiActivity.DIALOG_COLOR).show();
		shadowOf(Shown()).clickOnItem(1);
		assertEquals("Colour: Speed", ShadowToast.getTextOfLatestToast());
		assertTrue(Engine().contains("NativeSetColorMethod 1"));

		AlertDialog theSpeed = (AlertDialog) theActivity.CreateDialog(ArashiActivity.DIALOG_SPEED_ID);
		theSpeed.show();
		((SeekBar) theSpeed.findViewById(R.id.SeekBar)).setProgress(27);
		assertEquals("54%", ((TextView) theSpeed.findViewById(R.id.SpeedTextView)).getText().toString());
		assertTrue(Engine().contains("NativeSetSpeed 0.54"));
		// Cancelling the speed dialog and then running the main looper must log an analytics event
		// with item_id=20.
		theSpeed.cancel();
		Idle();
		assertTrue(Logs("FirebaseAnalytics").toString().contains("item_id=20"));
	}

	@Test public void BackKeyEndsTheFullVersion() throws Exception {
		ArashiActivity theActivity = Start();
		theActivity.FREE_VERSION = false;
		// In the full edition the back key must kill the process, and the engine must also be
		// cleaned up.
		theActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(Engine().contains("NativeCleanUp"));
	}

	@Test public void BackKeyOffersTheLockedFreeEditionForSaleOrATry() throws Exception {
		ArashiActivity theActivity = Start();
		// In the free edition back returns false, keeps the process alive and shows the Buy
		// dialog, whose try button leads to the trial dialog.
		assertFalse(theActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		AlertDialog theBuy = Shown();
		assertEquals("Buy Arashi", Title(theBuy));
		theBuy.findViewById(R.id.try_for_free).performClick();
		assertEquals("Try the full version", Title(Shown()));

		// A second back press shows a dialog whose negative button ends the process once the
		// looper runs.
		theActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test public void PauseAndResumeStopAndStartTheTrialTimer() throws Exception {
		// One hour in milliseconds (60 × 60 × 1000 = 3,600,000) is stored before the start so that
		// a trial timer runs.
		Settings().edit().putInt("time_left", 60 * 60 * 1000).commit();
		ArashiActivity theActivity = Start();
		// mTimer is private, so reflection reads it; pausing must set it to null and resuming must
		// create one again.
		java.lang.reflect.Field theTimer = ArashiActivity.class.getDeclaredField("mTimer");
		theTimer.setAccessible(true);
		assertNotNull(theTimer.get(theActivity));
		theActivity.onPause();
		assertNull(theTimer.get(theActivity));
		theActivity.onResume();
		assertNotNull(theTimer.get(theActivity));
	}
}
