/*
 * A GLSurfaceView.Renderer that hands every GL lifecycle step (create, resize, draw) to native
 * code on the GL thread. It also offers helpers for native code: loading an asset image into a GL
 * texture, formatting stack traces for warning logs, and a dialog offering to email a log.
 * CreateTexture depends on mGL, which is captured in onSurfaceCreated, so textures can only be
 * made after that call and on the GL thread.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ArashiRenderer implements GLSurfaceView.Renderer {
	ArashiActivity mContext = null;
	/**
	 * Null until onSurfaceCreated runs; CreateTexture uses it.
	 */
	GL10 mGL = null;

	public ArashiRenderer(Context aContext) {
		mContext = (ArashiActivity)aContext;
	}

	public void onSurfaceCreated(GL10 aGL, EGLConfig aConfig) {
		// Stored before NativeInitGL runs, so CreateTexture works from that point on.
		mGL = aGL;
		NativeInitGL();
	}
	
	public void onSurfaceChanged(GL10 aGL, int aWidth, int aHeight) {
		// Runs after creation and on every size change, such as rotation.
		NativeResize(aWidth, aHeight);
	}

	public void onDrawFrame(GL10 aGL) {
		NativeRender();
	}
	
	//Create string containing the given exceptions stack trace.
	public String StackTraceToString(Throwable e) {
		StringWriter theWriter = new StringWriter();
		PrintWriter thePrinter = new PrintWriter(theWriter);
		e.printStackTrace(thePrinter);
		return theWriter.toString();
	}
	
	// Create a GL texture with the image aFilename from assets folder. 
	public int CreateTexture(String aFilename) {
		int[] theTextures = new int[1];
		mGL.glGenTextures(1, theTextures, 0);
		int theResult = theTextures[0];
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, theResult);
		// Linear filtering without mipmaps, set on the texture just bound.
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		Bitmap theBitmap;
		InputStream theImageIS;

		try {
			theImageIS = mContext.getAssets().open(aFilename);
		} catch (IOException e) {
			NativeLogWarning("Could not open asset: " + StackTraceToString(e));
			return 0;
		}

		try {
			theBitmap = BitmapFactory.decodeStream(theImageIS);
		}
		catch (Throwable t) {
			NativeLogWarning("Got exception: " + StackTraceToString(t));
			return 0;
		}
		finally {
			// The finally block closes the stream on both the success and the failure path; a
			// close error is only logged.
			try {
				theImageIS.close();
			} catch (IOException e) {
				NativeLogWarning("Got exception: " + StackTraceToString(e));
			}
		}

		// Uploads level 0 into the bound texture, taking its format from the bitmap; recycling
		// afterward frees the bitmap's pixel memory.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, theBitmap, 0);
		theBitmap.recycle();
		
		Log.w("Arashi", "Created texture " + theResult + " from image " + aFilename);
		return theResult;
	}
	
	/**
	 * The dialog is built on the UI thread, so native code can call this from the GL thread;
	 * aMessage becomes the email body.
	 */
	public void RequestSendLog(String aMessage) {
		mContext.runOnUiThread(new Runnable() {
			@Override public void run() {
				AlertDialog.Builder theBuilder = new AlertDialog.Builder(mContext);
				theBuilder.setMessage(R.string.send_log)
			       .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
			    	   public void onClick(DialogInterface dialog, int id) {
			    		   final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
			    		   // The rfc822 type narrows the chooser to apps that handle email.
			    		   emailIntent.setType("message/rfc822");
			    		   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"logs@mail.example"}); 
			    		   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Arashi Warning Log");
			    		   emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Log:\n" + aMessage);
			    		   mContext.startActivity(Intent.createChooser(emailIntent, "Select email application."));
			    	   }
			       })
			       .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			    	   // Choosing this only dismisses the dialog.
			    	   public void onClick(DialogInterface dialog, int id) {
			    		   // User cancelled the dialog
			    	   }
			       }).setTitle("Send Log");
				AlertDialog theDialog = theBuilder.create();
				theDialog.show();
			}
		});
	}

	private native void NativeLogWarning(String aMessage); 
	private native void NativeRender();
	private native void NativeResize(int aWidth, int aHeight);
	private native void NativeInitGL();
}
