/*
 * Base class for the Robolectric tests. It starts ArashiActivity from the package's launch intent
 * and records every controller it makes. After each test it pauses, stops and destroys each one
 * and calls the engine's private cleanup, so the next test begins fresh. Helpers read log lines by
 * tag, find the showing top dialog or any shown dialog by title, reach the GL view, run the main
 * looper, open the default preferences and set up a device that can open only one given web
 * address.
 */
package com.sollevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// Starts Arashi as Android does from the manifest's launcher entry, and reads what reached the engine
// stand-in (log tag "libarashi") and the Firebase Analytics stand-in (log tag "FirebaseAnalytics").
@RunWith(RobolectricTestRunner.class)
public abstract class ArashiTestCase {
	/**
	 * Keeps every activity Start builds in the current test, in start order, so that EndGame can
	 * end each one.
	 */
	private final List<ActivityController<ArashiActivity>> mControllers = new ArrayList<>();

	protected ArashiActivity Start() throws Exception {
		// The class-name check fails if the manifest's launcher entry points anywhere other than
		// ArashiActivity.
		Intent theLaunch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sollevo");
		assertEquals(ArashiActivity.class.getName(), theLaunch.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so the returned activity is
		// fully running.
		ActivityController<ArashiActivity> theController = Robolectric.buildActivity(ArashiActivity.class, theLaunch).setup();
		mControllers.add(theController);
		return theController.get();
	}

	// Each test starts a new game: the engine stand-in lives as long as the test JVM.
	@After public void EndGame() throws Exception {
		// NativeCleanUp is private, hence the reflection; it runs after each destroy, so a test
		// that started twice cleans up twice.
		Method theCleanUp = ArashiActivity.class.getDeclaredMethod("NativeCleanUp");
		theCleanUp.setAccessible(true);
		for (ActivityController<ArashiActivity> theController : mControllers) {
			theController.pause().stop().destroy();
			theCleanUp.invoke(theController.get());
		}
	}

	// A device with no app store: only a browser opens aWebAddress.
	protected static void NoAppStore(String aWebAddress) {
		// checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
		// resolves an intent. Registering only this web address makes market: links fail while the
		// address itself opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(aWebAddress)), new ResolveInfo());
	}

	protected static SharedPreferences Settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static ArashiGLSurfaceView View(ArashiActivity anActivity) {
		// Relies on the GL view being child 0 of mainLayout, as ArashiActivityTest checks.
		return (ArashiGLSurfaceView) ((ViewGroup) anActivity.findViewById(R.id.mainLayout)).getChildAt(0);
	}

	protected static void Idle() {
		// Runs each task queued on the main looper up to the current clock time without moving the
		// clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<String> Logs(String aTag) {
		List<String> theLines = new ArrayList<>();
		// Keeps only the message of each entry, in log order, and drops tag and level.
		for (ShadowLog.LogItem theItem : ShadowLog.getLogsForTag(aTag))
			theLines.add(theItem.msg);
		return theLines;
	}

	protected static List<String> Engine() {
		return Logs("libarashi");
	}

	// The dialog on top, shown and not dismissed.
	protected static AlertDialog Shown() {
		Dialog theDialog = ShadowDialog.getLatestDialog();
		// Returns null when no dialog was shown or the latest one was dismissed; a showing dialog
		// that is not an AlertDialog fails the cast.
		return theDialog != null && theDialog.isShowing() ? (AlertDialog) theDialog : null;
	}

	protected static CharSequence Title(Dialog aDialog) {
		return shadowOf((AlertDialog) aDialog).getTitle();
	}

	/**
	 * Unlike Shown, this searches every dialog shown in the test, including dismissed ones, so a
	 * dialog that opened and then closed still counts.
	 */
	protected static boolean WasShown(String aTitle) {
		for (Dialog theDialog : ShadowDialog.getShownDialogs())
			if (theDialog instanceof AlertDialog && aTitle.equals(String.valueOf(Title(theDialog))))
				return true;
		return false;
	}
}
