/*
 * A GLSurfaceView that runs a native OpenGL ES 2 renderer and passes raw touch input, taps and
 * surface teardown to native code. Each touch reports a position through NativeTouchEvent and a
 * pressed state through NativeTouchScreen (1 for down, 0 for up). Cancelling or lifting the last
 * finger clears all native touches. A GestureDetector sees the same events and reports single and
 * double taps separately. The Open and Toggle methods post work to the activity's UI thread, where
 * most features require HasUnlockedFullVersion and otherwise show a toast.
 */
package com.sollevo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

class ArashiGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {
	/**
	 * Package-visible so the activity can reach the renderer; created once in the constructor.
	 */
	ArashiRenderer mRenderer;
	private ArashiActivity mContext;
	private GestureDetector gestureDetector;
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the gesture detector first, and its result is ignored, so taps are
		// reported as well as the raw touch stream.
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// The pointer index sits in the high byte of the action. For example, a second finger down
		// gives action 0x0105, which is index 1 and masked action 5 (ACTION_POINTER_DOWN).
		int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int pointerId = event.getPointerId(pointerIndex);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			NativeTouchEvent(pointerId, event.getX(pointerIndex), event.getY(pointerIndex));
			NativeTouchScreen(pointerId, 1);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			NativeTouchEvent(pointerId, event.getX(pointerIndex), event.getY(pointerIndex));
			NativeTouchScreen(pointerId, 1);
			break;
		// A move event carries every active pointer, so this case sends positions only and changes
		// no pressed state.
		case MotionEvent.ACTION_MOVE:
			// at most 15 pointers are passed to native code
			for(int i=0; i<event.getPointerCount() && i<15; i++)
			{
				NativeTouchEvent(event.getPointerId(i), event.getX(i), event.getY(i));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		   	NativeTouchEvent(pointerId, event.getX(pointerIndex), event.getY(pointerIndex));
			NativeTouchScreen(pointerId, 0);
			break;
		// The last finger has lifted, so after releasing it all native touches are cleared,
		// dropping any pointer native code still holds as pressed.
		case MotionEvent.ACTION_UP: 
			NativeTouchEvent(pointerId, event.getX(pointerIndex), event.getY(pointerIndex));
			NativeTouchScreen(pointerId, 0);
			if (action == MotionEvent.ACTION_UP)
				NativeClearTouches();
			break;
		// A cancel has no meaningful position, so only the clear is sent.
		case MotionEvent.ACTION_CANCEL:
			NativeClearTouches();
			break;
		}
		// Returning true consumes the gesture, so later move and up events keep arriving at this
		// view.
		return true;
	}
	
	public ArashiGLSurfaceView(Context aContext) {
		super(aContext);
		// Native code is notified before any EGL or renderer setup happens.
		NativeSurfaceViewCreated();
		
				// Must be called before setRenderer so the GL thread creates an ES 2 context.
				setEGLContextClientVersion(2);
		
		// Passing false picks a config without a depth buffer.
		setEGLConfigChooser( false );
		
		mRenderer = new ArashiRenderer(aContext);
		setRenderer(mRenderer);
	
		// Assumes the context is an ArashiActivity; any other context throws a ClassCastException
		// here.
		mContext = (ArashiActivity) aContext;
		gestureDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
  			@Override public boolean onDoubleTap(MotionEvent e) {				
				NativeOnDoubleTap();
  				return true;
  			}
  			// This fires only after the double-tap timeout passes with no second tap, so a double
  			// tap never also yields single taps.
  			@Override public boolean onSingleTapConfirmed(MotionEvent e) {
				NativeOnSingleTap();
  				return true;
  			};
		});
	}
	
	@Override public void surfaceDestroyed(SurfaceHolder holder) {
		// GLSurfaceView's own teardown runs first, then native GL resources are released.
		super.surfaceDestroyed(holder);
		NativeDestroyGL();
	}
	
	/**
	 * Dialogs must be built on the UI thread, so this can be called from any thread, such as the
	 * GL thread.
	 */
	public void OpenColorModeMenu() {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (mContext.HasUnlockedFullVersion() ) {
					mContext.CreateDialog(ArashiActivity.DIALOG_COLOR).show();
				}
				else {
					ShowOnlyInFullVersionToast();
				}
			}
		});
	}

	/**
	 * The About dialog is the only menu here with no full-version check.
	 */
	public void OpenAboutMenu() {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				mContext.CreateDialog(ArashiActivity.DIALOG_ABOUT_ID).show();
			}
		});
	}
	
	public void OpenTailSizeMenu() {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (mContext.HasUnlockedFullVersion() ) {
					mContext.CreateDialog(ArashiActivity.DIALOG_TAIL_SIZE_ID).show();
				}
				else {
					ShowOnlyInFullVersionToast();
				}
			}
		});
	}
	
	public void OpenSizeMenu() {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (mContext.HasUnlockedFullVersion() )
					mContext.CreateDialog(ArashiActivity.DIALOG_PARTICLE_SIZE_ID).show();
				else
					ShowOnlyInFullVersionToast();
			}
		});
	}
	
	public void OpenNumParticlesMenu() {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (mContext.HasUnlockedFullVersion())
					mContext.CreateDialog(ArashiActivity.DIALOG_NUM_PARTICLES_ID).show();
				else
					ShowOnlyInFullVersionToast();
			}
		});		
	}

	public void OpenTimeMenu() {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (mContext.HasUnlockedFullVersion())
					mContext.CreateDialog(ArashiActivity.DIALOG_SPEED_ID).show();
				else
					ShowOnlyInFullVersionToast();
			}
		});		
	}
	
	public void OpenBlurMenu() {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				if (mContext.HasUnlockedFullVersion())
					mContext.CreateDialog(ArashiActivity.DIALOG_BLUR_ID).show();
				else
					ShowOnlyInFullVersionToast();
			}
		});		
	}
	
	public void ToggleConnectLines() {
		// A worker thread is started only to post the check to the UI thread, so the caller
		// returns at once.
		new Thread(new Runnable() {
			@Override public void run() {
				mContext.runOnUiThread(new Runnable() {
					@Override public void run() {
						if (mContext.HasUnlockedFullVersion())
							mContext.ToggleConnectLines();
						else
							ShowOnlyInFullVersionToast();
					}
				});
			}
		}).start();
	}

	/**
	 * This posts to the UI thread as well, so it also works when called from a non-UI thread.
	 */
	public void ShowOnlyInFullVersionToast() {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				Toast.makeText(mContext, R.string.only_available_in_full, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The parameters are final so the anonymous Runnable can capture them; the analytics call runs
	 * on the UI thread.
	 */
	public void LogAnalytics(final String category, final String event) {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				mContext.analytics.LogAnalytics(category, event);
			}
		});
	}
	
    /**
     * JNI entry points into the native engine; each is called from the methods above.
     */
    private native void  NativeSurfaceViewCreated();
    private native void  NativeDestroyGL();
	private native void NativeTouchEvent(int aPointerID, float aX, float aY);
	private native void NativeOnDoubleTap();
	private native void NativeOnSingleTap();
	private native void NativeTouchScreen(int aPointerID, int aState);
	private native void NativeClearTouches();
}
