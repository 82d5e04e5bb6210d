/*
 * Robolectric tests of ArashiGLSurfaceView and its renderer cover menu requests from the scene,
 * analytics passed on from the engine, touch and tap gestures, the EGL setup and the send-log
 * flow. Each test starts the activity through ArashiTestCase and checks the engine's logged calls,
 * the Firebase log, toasts and dialogs. Several calls post their work to the main looper, so the
 * tests run Idle or idleFor before asserting.
 */
package com.sollevo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ArashiGLSurfaceViewTest extends ArashiTestCase {
	@Test public void InSceneMenuOpensTheDialogOnlyWhenUnlocked() throws Exception {
		ArashiActivity theActivity = Start();
		ArashiGLSurfaceView theView = View(theActivity);
		// OpenSizeMenu posts its work to the main looper, hence the Idle before the toast check;
		// while locked, the particle size dialog must not appear, and String.valueOf lets a null
		// title compare as text.
		theView.OpenSizeMenu();
		Idle();
		assertEquals("Only available in the full version", ShadowToast.getTextOfLatestToast());
		assertNotEquals("Particle size", String.valueOf(Title(Shown())));

		theActivity.FREE_VERSION = false;
		theView.OpenSizeMenu();
		Idle();
		assertEquals("Particle size", Title(Shown()));
		theView.ToggleConnectLines();
		// The toggle reaches the engine asynchronously, so the loop polls up to 50 times, 20 ms
		// apart (about one second at most), idling the looper each time.
		for (int i = 0; i < 50 && !Engine().contains("NativeSetLines 1"); i++) {
			Thread.sleep(20);
			Idle();
		}
		assertEquals("Connect lines: On", ShadowToast.getTextOfLatestToast());
	}

	@Test public void EngineAnalyticsReachFirebase() throws Exception {
		// LogAnalytics(category, action) must arrive as a select_content event whose content_type
		// is the first argument and whose item_id is the second.
		View(Start()).LogAnalytics("scene", "double tap");
		Idle();
		String theEvent = Logs("FirebaseAnalytics").get(0);
		assertTrue(theEvent, theEvent.startsWith("select_content "));
		assertTrue(theEvent, theEvent.contains("item_id=double tap") && theEvent.contains("content_type=scene"));
	}

	private static void Touch(ArashiGLSurfaceView aView, int anAction, float aX, float aY) {
		// Down time and event time are both now and the meta state is 0, so each event stands on
		// its own.
		long theNow = SystemClock.uptimeMillis();
		aView.onTouchEvent(MotionEvent.obtain(theNow, theNow, anAction, aX, aY, 0));
	}

	@Test public void TouchesAndTapsReachTheEngine() throws Exception {
		ArashiGLSurfaceView theView = View(Start());
		// For a short drag, each event passes pointer 0 and its coordinates, and down and up set
		// the touch state to 1 and then 0. After that the touches are cleared and a single tap
		// fires.
		Touch(theView, MotionEvent.ACTION_DOWN, 10, 20);
		Touch(theView, MotionEvent.ACTION_MOVE, 12, 21);
		Touch(theView, MotionEvent.ACTION_UP, 12, 21);
		// Advancing the clock by one second lets the delayed single-tap confirmation run, since no
		// second tap followed.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Engine().containsAll(Arrays.asList("NativeTouchEvent 0 10 20", "NativeTouchScreen 0 1",
				"NativeTouchEvent 0 12 21", "NativeTouchScreen 0 0", "NativeClearTouches", "NativeOnSingleTap")));
		assertFalse(Engine().contains("NativeOnDoubleTap"));

		// A second down 50 ms after a tap counts as a double tap, which is checked right after the
		// down without idling.
		Touch(theView, MotionEvent.ACTION_DOWN, 10, 20);
		Touch(theView, MotionEvent.ACTION_UP, 10, 20);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Touch(theView, MotionEvent.ACTION_DOWN, 10, 20);
		assertTrue(Engine().contains("NativeOnDoubleTap"));
	}

	@Test public void RendererHandsTheSurfaceToTheEngineAndSendsItsLog() throws Exception {
		ArashiActivity theActivity = Start();
		ArashiRenderer theRenderer = View(theActivity).mRenderer;
		// Reflection into GLSurfaceView's private config chooser reads the requested EGL attribute
		// list. EGL_RENDERABLE_TYPE must be directly followed by EGL_OPENGL_ES2_BIT, so the view
		// asks for OpenGL ES 2 configs.
		Field theConfigChooser = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
		Field theSpec = Class.forName("android.opengl.GLSurfaceView$BaseConfigChooser").getDeclaredField("mConfigSpec");
		theConfigChooser.setAccessible(true);
		theSpec.setAccessible(true);
		String theConfig = Arrays.toString((int[]) theSpec.get(theConfigChooser.get(View(theActivity))));
		assertTrue(theConfig, theConfig.contains(EGL10.EGL_RENDERABLE_TYPE + ", " + EGL14.EGL_OPENGL_ES2_BIT));
		// The renderer callbacks are called directly with null GL objects; the engine must log the
		// init, a resize to 480 × 800 and one render.
		theRenderer.onSurfaceCreated(null, null);
		theRenderer.onSurfaceChanged(null, 480, 800);
		theRenderer.onDrawFrame(null);
		assertTrue(Engine().containsAll(Arrays.asList("NativeInitGL", "NativeResize 480 800", "NativeRender")));

		// RequestSendLog shows its dialog through the looper, and confirming it starts a chooser
		// that wraps an email intent whose text is "Log:\n" followed by the message.
		theRenderer.RequestSendLog("texture failed");
		Idle();
		Shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		Intent theChooser = shadowOf(theActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, theChooser.getAction());
		Intent theEmail = theChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Log:\ntexture failed", theEmail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
