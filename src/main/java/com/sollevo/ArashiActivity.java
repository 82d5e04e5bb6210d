/*
 * Hosts the native particle renderer in a full-screen, always-on GL view and turns menu and dialog
 * choices into calls on the native setters. The package name decides whether this is the paid
 * build. A free build counts as unlocked while a promo check passes, or while the "time_left"
 * preference holds milliseconds above zero; sharing sets that value to one hour, and a Timer takes
 * it down every five seconds while the activity is resumed. When the countdown reaches zero,
 * native code is told the full version is off and a trial-over dialog offers buying or sharing.
 * Dialogs are built on demand by CreateDialog; the speed and blur dialogs are cached, so their
 * slider positions survive reopening.
 */
package com.sollevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ArashiActivity extends Activity {
	/**
	 * These helpers are built while the fields initialise, before onCreate runs; they do their
	 * work only once analytics.Initialize, ads.Initialize or facebookHandler.Initialize is called.
	 */
	public final Ads ads = new Ads(this);
	public final FacebookHandler facebookHandler = new FacebookHandler(this);
	public final Analytics analytics = new Analytics(this);
	public final AppGratuitaChecker promoChecker = new AppGratuitaChecker(this);
	private GLSurfaceView mGLView;
	/**
	 * True for any package name other than the paid one. It is set in onCreate and read by the
	 * menu, the back key and the unlock checks.
	 */
	public boolean FREE_VERSION;

	/**
	 * Keys for the switch in CreateDialog, which builds dialogs directly instead of going through
	 * the platform's managed-dialog ids.
	 */
	public static final int DIALOG_PARTICLE_SIZE_ID = 2;
	public static final int DIALOG_ABOUT_ID = 1;
	public static final int DIALOG_NUM_PARTICLES_ID = 4;
	public static final int DIALOG_SPEED_ID = 5;
	public static final int DIALOG_COLOR = 6;
	public static final int DIALOG_BUY_ARASHI = 7;
	public static final int DIALOG_SHARE_ARASHI = 8;
	public static final int DIALOG_THANKS_FOR_SHARING = 9;
	public static final int DIALOG_TRIAL_OVER = 10;
	public static final int DIALOG_BLUR_ID = 11;
	public static final int DIALOG_TAIL_SIZE_ID = 3;
	
	/**
	 * Item ids matched in onOptionsItemSelected; the order shown to the user comes from the add
	 * calls in onCreateOptionsMenu, not from these numbers.
	 */
	private static final int MENU_PARTICLE_SIZE = 1;
	private static final int MENU_NUM_PARTICLES = 2;
	private static final int MENU_TAIL_SIZE = 3;
	private static final int MENU_CRAZY_LINES = 4;
	private static final int MENU_SPEED = 5;
	private static final int MENU_ABOUT = 6;
	private static final int MENU_COLOR = 7;

	/**
	 * Holds the particle size value itself, and the checked list entry is this value minus one.
	 * The *Idx fields below hold positions in their string arrays instead.
	 */
	private int m_CurrentParticleSize = 2;
	/**
	 * Index into num_particles_array; onCreate parses the entry at this position and sends it to
	 * native code as the starting particle count.
	 */
	private int m_NumParticlesIdx = 2;
	private int m_TailSizeIdx = 4;
	private int m_ColorMethodIdx = 0;
	private boolean m_bLines = false;
	
	public Dialog mBuyDialog = null;
	/**
	 * Kept after the first build, so reopening shows the same slider at the position it was left
	 * at.
	 */
	private Dialog mSpeedDialog = null;
	private Dialog mBlurDialog = null;

	private Timer mTimer;
	/**
	 * Monotonic milliseconds, truncated to int, taken at the last timer tick; each tick subtracts
	 * this from the current reading to get the elapsed time.
	 */
	private int mLastTimerTime = 0;
	
   static {
      // Loads the native library when the class is initialised, before any native method below can
      // be called.
      System.loadLibrary("arashi");
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
	   analytics.Initialize();

	   String packageName = getApplicationContext().getPackageName();
	   // Only the exact paid package name clears FREE_VERSION; every other package name leaves the
	   // app in free mode.
	   if (packageName.equals("com.arashi")) {
		   FREE_VERSION = false;
	   } else {
		   FREE_VERSION = true;
	   }
	   
       super.onCreate(savedInstanceState);

       // The title feature must be requested before setContentView below, or the platform throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
       // Keep screen all the time on
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
    		   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       
       // Registers the listener that re-hides the bars, then hides them right away.
       UiChangeListener();
       HideSystemBar();
       
       // The GL view is appended as a child of mainLayout from the inflated layout, after any
       // views that layout already holds.
       mGLView = new ArashiGLSurfaceView(this);
       
       setContentView(R.layout.main);
       ViewGroup v = (ViewGroup) findViewById(R.id.mainLayout);
       v.addView(mGLView);

       // Ads and facebookHandler are started only in a free build with no active promo.
       if (FREE_VERSION && !promoChecker.IsPromoActive()) {
    	   if (!promoChecker.IsPromoActive()) {
    		   ads.Initialize();
    	   }
    	   facebookHandler.Initialize();
       }
       
       ChangeLog cl = new ChangeLog(this);
       // The change-log dialog appears only when ChangeLog reports a first run.
       if (cl.firstRun()) {
           cl.getLogDialog().show();
       }

       // Native state can still exist when the activity is created again in the same process. The
       // native create call and the default size and count run only when no game exists, so a new
       // instance keeps the settings already in native code.
       if (!NativeDoesGameExist()) {
    	   // This is the first instance of the activity, run the C++ stuff.
           NativeOnCreate();

           NativeSetParticleSize(m_CurrentParticleSize);
           // Turns the default index into a real count: index 2 picks the third string in the
           // array, which is parsed as an integer.
           CharSequence[] values = getResources().getStringArray(R.array.num_particles_array);
           CharSequence value = values[m_NumParticlesIdx];
           NativeSetNumParticles(Integer.parseInt(value.toString()));
       }

       // A free build is full while a promo is active or time is left; remaining time also starts
       // the countdown. Passing false for showDialog means no trial-over dialog appears at launch.
       if (FREE_VERSION) {
    	   boolean IsFullVersion = promoChecker.IsPromoActive();
    	   if (QueryFullVersionTimeLeft() > 0) {
    		   StartTimer();
    		   IsFullVersion = true;
    	   }
    	   SetIsFullVersion(IsFullVersion, false);
       } else {
    	   NativeSetIsFullVersion(true);
       }
   }
   
   /**
    * The immersive sticky flags need API 19; on older versions only the fullscreen window flag set
    * in onCreate applies.
    */
   private void HideSystemBar() {
	   Log.w("Arashi", "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
	   if (Build.VERSION.SDK_INT >= 19) {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION   
		 | View.SYSTEM_UI_FLAG_FULLSCREEN                
		 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION           
		 );
	   }
   }
   
   private void UiChangeListener() { 
	   // The system-UI visibility listener is used only from API 16.
	   if (Build.VERSION.SDK_INT >= 16) {
		   final View decorView = getWindow().getDecorView();
		   decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
			   @Override
			   public void onSystemUiVisibilityChange(int visibility) {
				    // When the system reveals the bars, shown by SYSTEM_UI_FLAG_FULLSCREEN being
				    // cleared, they are hidden again straight away.
				    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				    	HideSystemBar();
				    }
				}
			});
	   }
   }
   
   /**
    * Turning full mode on also calls StartTimer, which schedules nothing unless time_left is
    * positive. Turning it off can show the trial-over dialog, which is posted to the UI thread
    * because the timer task calls this method from its own thread.
    */
   public void SetIsFullVersion(boolean isFullVersion, boolean showDialog) {
	   if (isFullVersion) {
			StartTimer();
		    NativeSetIsFullVersion(true);
	   } else {
		    NativeSetIsFullVersion(false);
			if (showDialog) {
				runOnUiThread(new Runnable() { 
	                @Override 
	                public void run() { 
	                	CreateDialog(DIALOG_TRIAL_OVER).show();
	                } 
				});
			}
	   }
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Passes activity results on so facebookHandler can finish a flow that started another
       // activity.
       facebookHandler.onActivityResult(requestCode, resultCode, data);
   }
   
   @Override
   protected void onPause() {
       super.onPause();
       // Pauses GL rendering and stops the countdown, so trial time is spent only while the
       // activity is in the foreground.
       mGLView.onPause();
       StopTimer();
   }
   
   @Override
   protected void onResume() {
       super.onResume();
       mGLView.onResume();
       // StartTimer schedules a task only when no timer exists and time is left.
       StartTimer();
       // Registers the listener again and re-hides the bars, because they can be visible when the
       // activity resumes.
       UiChangeListener();
       HideSystemBar();
   }
   
   @Override
   public void onDestroy() {
	   ads.Destroy();
	   super.onDestroy();
   }

   /**
    * Sets the dialog window to 0.8 alpha and clears the dim-behind flag, so the particles stay
    * visible at full brightness behind it.
    */
   private void MakeDialogTransparent(Dialog dialog) {
	   Window Wind = dialog.getWindow(); // Get window
	   // Returns with no change when the dialog has no window.
	   if (Wind == null) return;
	   WindowManager.LayoutParams params = Wind.getAttributes();   
	   params.dimAmount = 1f;
	   params.alpha = 0.8f; // Semi-transparent dialog window.
	   Wind.setAttributes(params);
	   Wind.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // DON'T DIM background
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
	   menu.add(Menu.NONE, MENU_PARTICLE_SIZE, Menu.NONE, R.string.particle_size);
	   menu.add(Menu.NONE, MENU_NUM_PARTICLES, Menu.NONE, R.string.num_particles);
	   menu.add(Menu.NONE, MENU_TAIL_SIZE, Menu.NONE, R.string.tail_size);
	   menu.add(Menu.NONE, MENU_SPEED, Menu.NONE, R.string.speed);
	   menu.add(Menu.NONE, MENU_CRAZY_LINES, Menu.NONE, R.string.connect_lines);
	   menu.add(Menu.NONE, MENU_COLOR, Menu.NONE, R.string.color_method);
	   menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.about);
	   return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
	   // About works in every build. Every other item depends only on FREE_VERSION, so a free
	   // build gets the "full version only" toast for all of them.
	   if (item.getItemId() == MENU_ABOUT) {
		   CreateDialog(DIALOG_ABOUT_ID).show();
		   return true;
	   } else {
		   if (!FREE_VERSION) {
		       switch (item.getItemId()) {
		       case MENU_PARTICLE_SIZE:
		    	   CreateDialog(DIALOG_PARTICLE_SIZE_ID).show();
		    	   return true;
		       case MENU_NUM_PARTICLES:
		    	   CreateDialog(DIALOG_NUM_PARTICLES_ID).show();
		    	   return true;
		       case MENU_SPEED: {
		    	   // The speed dialog is the cached instance. Its width is set after show() so the
		    	   // layout applies to the window that is now shown.
		    	   Dialog dialog = CreateDialog(DIALOG_SPEED_ID);		    	   
		    	   dialog.show();
		    	   if (dialog.getWindow() != null) {
		    		   dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
		    				   ViewGroup.LayoutParams.WRAP_CONTENT);
		    	   }
		    	   return true;
		       }
		       case MENU_TAIL_SIZE:
		    	   CreateDialog(DIALOG_TAIL_SIZE_ID).show();
		    	   return true;
		       case MENU_CRAZY_LINES:
		    	   // Flips the flag and sends native code 1 or 0, the same toggle as
		    	   // ToggleConnectLines.
		    	   m_bLines = !m_bLines;
		    	   if (m_bLines) {
			    	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_lines) + ": " + 
			    			 getResources().getString(R.string.On), Toast.LENGTH_SHORT).show();
		    		   NativeSetLines(1);				    	   
		    	   } else {
		    		   NativeSetLines(0); 
			    	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_lines) + ": " + 
			    			 getResources().getString(R.string.Off), Toast.LENGTH_SHORT).show();
		    	   }
		    	   return true;
		       case MENU_COLOR:
		    	   CreateDialog(DIALOG_COLOR).show();
		    	   return true;
		       }
		   } else {
			   Toast.makeText(getApplicationContext(), R.string.only_available_in_full, Toast.LENGTH_SHORT).show();
		   }
		   // Returning false for blocked or unknown items lets the platform carry on with its own
		   // handling.
		   return false;
	   }
   }
   /**
    * Builds a fresh dialog for each id except speed and blur, which are cached in fields. Any id
    * not listed returns null.
    */
   protected Dialog CreateDialog(final int id) {
	   Dialog dialog = null;
       switch(id) {
       case DIALOG_ABOUT_ID:
	        dialog = AboutDialogBuilder.CreateDialog(this);
	        break;
       case DIALOG_PARTICLE_SIZE_ID: {
           final CharSequence[] items = getResources().getStringArray(R.array.particle_size_array);
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(R.string.particle_size);
           // The checked position is the size minus one, so the array must list sizes 1, 2, 3 and
           // so on in order; the default size 2 checks index 1.
           builder.setSingleChoiceItems(items, m_CurrentParticleSize-1, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int item) {
            	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.Size) + ": " + 
            			   String.valueOf(items[item]), Toast.LENGTH_SHORT).show();  
            	   // Stores the parsed value, not the position, in keeping with the minus-one rule
            	   // above.
            	   m_CurrentParticleSize = Integer.parseInt(items[item].toString());
            	   NativeSetParticleSize(m_CurrentParticleSize);
            	   dialog.dismiss();
               }
           });
           dialog = builder.create();
	       MakeDialogTransparent(dialog);
           break;
       }
       case DIALOG_TAIL_SIZE_ID: {
           final CharSequence[] items = getResources().getStringArray(R.array.tail_size_array);
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(R.string.tail_size);
           builder.setSingleChoiceItems(items, m_TailSizeIdx, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int item) {
            	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.tail_size) + ": " + 
            			   String.valueOf(items[item]), Toast.LENGTH_SHORT).show();  
            	   // The position is kept to re-check the right entry next time, while the number
            	   // parsed from its text goes to native code.
            	   m_TailSizeIdx = item;
            	   NativeSetTailSize(Integer.parseInt(items[item].toString()));
            	   dialog.dismiss();
               }
           });
           dialog = builder.create();
	       MakeDialogTransparent(dialog);
           break;
       }
       case DIALOG_NUM_PARTICLES_ID: {
           final CharSequence[] items = getResources().getStringArray(R.array.num_particles_array);
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(R.string.num_particles);
           builder.setSingleChoiceItems(items, m_NumParticlesIdx, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int item) {
            	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.amount) + ": " + 
            			   String.valueOf(items[item]), Toast.LENGTH_SHORT).show();  
            	   m_NumParticlesIdx = item;
            	   NativeSetNumParticles(Integer.parseInt(items[item].toString()));
            	   dialog.dismiss();
               }
           });
           dialog = builder.create();
	       MakeDialogTransparent(dialog);
           break;
       }
       case DIALOG_SPEED_ID: {
    	   if (mSpeedDialog != null) {
    		   dialog = mSpeedDialog;
    		   break;
    	   }
    	   final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	   final View layout = inflater.inflate(R.layout.speed_dialog, (ViewGroup) findViewById(R.id.layout_root));
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setView(layout);
           final SeekBar seekbar = (SeekBar) layout.findViewById(R.id.SeekBar);
           // Progress runs from 0 to 100, and the midpoint 50 maps to speed 1.0.
           seekbar.setMax(100);
           seekbar.setProgress(50);
           seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	   @Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progress / 50 gives 0.0 to 2.0; for example, 75 becomes 1.5 and the label shows
				// 150.
				final float speed = (float) progress / 50.0f;
				NativeSetSpeed(speed);
	            TextView tv = (TextView) layout.findViewById(R.id.SpeedTextView);
	            tv.setText(getString(R.string.percentage, (int) (speed * 100)));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
           });
           dialog = builder.create();
	       mSpeedDialog = dialog; 
	       // A tap outside cancels the dialog, which runs the cancel listener below and logs the
	       // setting.
	       mSpeedDialog.setCanceledOnTouchOutside(true);
	       mSpeedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
	        	    if (seekbar != null) {
		            	   // Rounds down to a multiple of ten before logging; for example, 57 is
		            	   // logged as 50.
		            	   int shownVal = seekbar.getProgress();
		            	   shownVal /= 10;
		            	   shownVal *= 10;
		            	   analytics.LogAnalytics(Analytics.TYPE_SPEED, Integer.toString(shownVal));
		            }
				}
	       });
	       MakeDialogTransparent(dialog);
	       break;
       }
       case DIALOG_COLOR: {
           final CharSequence[] items = getResources().getStringArray(R.array.color_method_array);
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(R.string.color_method);
           builder.setSingleChoiceItems(items, m_ColorMethodIdx, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int item) {
                   
            	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.color_method) + ": " + 
            			   String.valueOf(items[item]), Toast.LENGTH_SHORT).show();  
            	   m_ColorMethodIdx = item;
            	   // The color method is passed as its list position, because the array holds
            	   // display names rather than numbers.
            	   NativeSetColorMethod(item);
                   dialog.dismiss();
               }
           });        	
           dialog = builder.create();
	       MakeDialogTransparent(dialog);
           break;
       }
       case DIALOG_SHARE_ARASHI: {
    	   final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	   final View layout = inflater.inflate(R.layout.share_dialog, (ViewGroup) findViewById(R.id.layout_root));
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setView(layout);
           builder.setTitle(R.string.try_full_version)
           .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
               @Override
			   public void onClick(DialogInterface dialog, int id) {
                   // Uses dismiss, not cancel, so the cancel listener does not log a cancel. Only
                   // the share entry is logged before facebookHandler starts.
                   dialog.dismiss();
            	   analytics.LogAnalytics(Analytics.TYPE_SHARE_DIALOG, "share");
            	   facebookHandler.Start();
               }
	       })
	        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
	               @Override
				public void onClick(DialogInterface dialog, int id) {
	                    // cancel runs the OnCancelListener below, which logs the cancel id; the
	                    // back key and taps outside reach it too.
	                    dialog.cancel();
	               }
	        })
	        .setOnCancelListener(new DialogInterface.OnCancelListener() {
	               @Override
				public void onCancel(DialogInterface dialog) {
		        	   analytics.LogAnalytics(Analytics.TYPE_SHARE_DIALOG, Analytics.ID_CANCEL);	            	   
	               }
	        });
	       dialog = builder.create();
	       break;
       }
       case DIALOG_THANKS_FOR_SHARING: {
    	   final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	   final View layout = inflater.inflate(R.layout.thanks_for_sharing, (ViewGroup) findViewById(R.id.layout_root));
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setView(layout);
           builder.setTitle(R.string.arashi_has_been_shared)
           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               @Override
			   public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
               }
	       })
	        .setOnCancelListener(new DialogInterface.OnCancelListener() {
	               @Override
				public void onCancel(DialogInterface dialog) {
	               }
	        });
	       dialog = builder.create();
	       break;
       }
       case DIALOG_TRIAL_OVER: {
    	   final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	   final View layout = inflater.inflate(R.layout.trial_over, (ViewGroup) findViewById(R.id.layout_root));
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setView(layout);
           builder.setTitle("Your trial is over!")
           .setPositiveButton(R.string.buy_arashi, new DialogInterface.OnClickListener() {
               @Override
			   public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
            	   try {
            		   // Opens the paid package's store listing through the market scheme; if no
            		   // app handles it, the catch opens the web listing instead.
            		   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.arashi"));
            		   startActivity(intent);
            	   }
            	   catch (ActivityNotFoundException anfe) {
            		   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.arashi")));
            	   }
               }
	       })
	       .setNegativeButton(R.string.share_arashi, new DialogInterface.OnClickListener() {
               @Override
			   public void onClick(DialogInterface dialog, int id) {
		           // The share dialog is built fresh and shown before this dialog is cancelled.
		           CreateDialog(DIALOG_SHARE_ARASHI).show();
                   dialog.cancel();
               }
	       })
	       .setNeutralButton("No thanks", new DialogInterface.OnClickListener() {
               @Override
			   public void onClick(DialogInterface dialog, int id) {
                   dialog.cancel();
               }
	       })
	        .setOnCancelListener(new DialogInterface.OnCancelListener() {
	               @Override
				public void onCancel(DialogInterface dialog) {
	               }
	        });
	       dialog = builder.create();
	       break;
       }
       case DIALOG_BUY_ARASHI: {
	       dialog = BuyDialogBuilder.CreateDialog(this, true);
	       break;
       }
       case DIALOG_BLUR_ID: {
    	   if (mBlurDialog != null) {
    		   dialog = mBlurDialog;
    		   break;
    	   }
    	   final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	   final View layout = inflater.inflate(R.layout.blur_dialog, (ViewGroup) findViewById(R.id.layout_root));
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setView(layout);
           final SeekBar seekbar = (SeekBar) layout.findViewById(R.id.SeekBar);
           seekbar.setMax(100);
           // Blur starts at 0 and uses the same 0 to 2.0 mapping as speed; for example, progress
           // 25 gives 0.5 and a label of 50.
           seekbar.setProgress(0);
           seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	   @Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				final float blur = (float) progress / 50.0f;
				NativeSetBlur(blur);
	            TextView tv = (TextView) layout.findViewById(R.id.BlurTextView);
	            tv.setText(getString(R.string.percentage, (int) (blur * 100)));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
           });
           dialog = builder.create();
	       mBlurDialog = dialog; 
	       mBlurDialog.setCanceledOnTouchOutside(true);
	       mBlurDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (seekbar != null) {
						int shownVal = seekbar.getProgress();
						shownVal /= 10;
						shownVal *= 10;
						// Logs blur rounded down to a multiple of ten, the same as speed.
						analytics.LogAnalytics(Analytics.TYPE_BLUR, Integer.toString(shownVal));
		            }
				}
	       });
	       MakeDialogTransparent(dialog);
	       break;
       }
       }
       	return dialog;
   }
   
   /**
    * Same toggle as the connect-lines menu item, for callers outside the menu.
    */
   public void ToggleConnectLines() {
   	   m_bLines = !m_bLines;
   	   if (m_bLines) {
   		   Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_lines) + ": " + 
   				   getResources().getString(R.string.On), Toast.LENGTH_SHORT).show();
   		   NativeSetLines(1);				    	   
   	   } else {
   		   NativeSetLines(0); 
   		   Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_lines) + ": " + 
   				   getResources().getString(R.string.Off), Toast.LENGTH_SHORT).show();
   	   }
   }
   
   /**
    * Reached after a share. time_left is stored before SetIsFullVersion, because StartTimer
    * schedules a task only when the stored value is positive. 60*60*1000 ms gives one hour of full
    * mode.
    */
   public void ArashiHasBeenShared() {
	   CreateDialog(DIALOG_THANKS_FOR_SHARING).show();
	   SetFullVersionTimeLeft(60*60*1000);
	   SetIsFullVersion(true, false);
	   AboutDialogBuilder.CloseDialog();
   }
   
   public void ShutDownApp() {
	   // Ends the process at once, with no further lifecycle callbacks.
	   android.os.Process.killProcess(android.os.Process.myPid());
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
    	   // Native code decides whether this press should exit. When it returns false, the press
    	   // is consumed and nothing else happens.
    	   boolean readyToExit = NativeOnBackKey();
    	   if (readyToExit) {
    		   // An unlocked build ends the process; a locked free build shows the buy dialog and
    		   // stays open. In both cases the key is reported as consumed unless the process is
    		   // gone.
    		   if (!FREE_VERSION || QueryFullVersionTimeLeft() > 0 || promoChecker.IsPromoActive()) {
	    		   android.os.Process.killProcess(android.os.Process.myPid());
	        	   NativeCleanUp();
	        	   return super.onKeyDown(keyCode, event);
    		   } else {
    			   CreateDialog(DIALOG_BUY_ARASHI).show();
    		   }
    	   }
            return false;
       }
       return super.onKeyDown(keyCode, event);
   }

	public boolean HasUnlockedFullVersion() {
		// The same three unlock conditions as the back-key check, in a different order.
		return QueryFullVersionTimeLeft() > 0 || promoChecker.IsPromoActive() || !FREE_VERSION;   
	}

	public int QueryFullVersionTimeLeft() {
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	    // Milliseconds of unlocked time left; 0 when the key has never been written.
	    return settings.getInt("time_left", 0);
	}
	
	private void SetFullVersionTimeLeft(int timeLeft) {
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("time_left", timeLeft);
	    // apply writes to disk later but updates the in-memory value at once, so the next
	    // QueryFullVersionTimeLeft already sees it.
	    editor.apply();
	}
	
	/**
	 * Schedules a task every 5 s after a 5 s delay. Each run subtracts real elapsed time from the
	 * stored value, so time keeps counting across process restarts.
	 */
	private void StartTimer() {
		if (QueryFullVersionTimeLeft() > 0) {
			// nanoTime is monotonic, so changes to the wall clock do not change the countdown.
			mLastTimerTime = (int)(System.nanoTime() / 1000000);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					int timeLeft = QueryFullVersionTimeLeft();
					int nextTimerTime = (int)(System.nanoTime() / 1000000);

					// For example, a last reading of 1000 and a next reading of 6003 take 5003 ms
					// off; 3600000 left becomes 3594997.
					int millisecondsPassed = nextTimerTime - mLastTimerTime;
					timeLeft -= millisecondsPassed;
					mLastTimerTime = nextTimerTime;
					// On expiry the task stores 0, locks native code, shows the trial-over dialog,
					// cancels itself and clears mTimer so a later StartTimer can create a new
					// timer.
					if (timeLeft <= 0) {
						SetFullVersionTimeLeft(0);
						SetIsFullVersion(false, true);
						cancel();
						mTimer = null;
					} else {
						SetFullVersionTimeLeft(timeLeft);						
					}
				}
			};
			// When a timer already runs, this new task is dropped. mLastTimerTime was already
			// reset above, so the running task's next tick counts only from this call.
			if (mTimer == null)  {
				mTimer = new Timer();
				mTimer.schedule(task, 5000, 5000);
			}
		}
	}

	private void StopTimer() {
		if (mTimer != null)  {
			// Cancelling stops future runs, and clearing the field lets the next StartTimer
			// schedule a new timer on resume.
			mTimer.cancel();
			mTimer = null;			
		}
	}

   	/**
   	 * Implemented in the library loaded in the static block. JNI resolves each one by the class's
   	 * full name and the method name, so renaming either breaks the link.
   	 */
   	private native void NativeOnCreate();
   	private native boolean NativeDoesGameExist();
   	private native void NativeSetParticleSize(int Size);
   	private native void NativeSetNumParticles(int Num);
   	private native void NativeSetTailSize(int TailSize);
   	/**
   	 * Receives 1 for on and 0 for off, from the connect-lines toggle.
   	 */
   	private native void NativeSetLines(int bLines);
   	private native boolean NativeOnBackKey();
   	private native void NativeCleanUp();
   	/**
   	 * Receives the slider's progress / 50, from 0.0 to 2.0.
   	 */
   	private native void NativeSetSpeed(float Speed);
   	private native void NativeSetColorMethod(int ColorMethodIdx);
   	private native void NativeSetIsFullVersion(boolean IsFullVersion);
   	private native void NativeSetBlur(float Blur);
}
