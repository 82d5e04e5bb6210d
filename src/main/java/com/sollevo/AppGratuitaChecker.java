/*
 * Unlocks the full version through a promo code that works only inside a fixed time window set in
 * the constructor. EnterPromoCode checks the window and the code, stores a flag in the default
 * shared preferences, hides ads and switches the activity to full version. IsPromoActive reads
 * that flag later and, once the window has passed, clears it and tells the user the promotion
 * ended. The window bounds are shared by IsValidTime, both of those methods and GetEndDate.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

public class AppGratuitaChecker
{
	ArashiActivity mActivity;
	
	public AppGratuitaChecker(ArashiActivity activity)
	{
		this.mActivity = activity;
		
		mStartDate = Calendar.getInstance();
		// clear() zeroes every field first, so the start lands exactly at midnight and no current
		// time of day or millisecond leaks into either bound.
		mStartDate.clear();
		mEndDate = Calendar.getInstance();
		mEndDate.clear();

		mStartDate.set(2014, 6, 19);
		mEndDate.set(2014, 7, 2, 23, 59, 59);
	}

	private Calendar mStartDate;
	private Calendar mEndDate;

	/**
	 * Strict comparison: a moment equal to either bound counts as outside the window.
	 */
	boolean IsValidTime()
	{
		Calendar now = Calendar.getInstance();
		return mStartDate.before(now) && mEndDate.after(now);
	}
	
	boolean EnterPromoCode(String code)
	{
		if (!IsValidTime())
			return false;
		
		// Exact, case-sensitive match; a null code would throw here.
		if(code.compareTo("APPGRATUITA") == 0)
		{
			SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
			settings.putBoolean(AppGratuitaChecker.APPGRATUITA, true);
			// commit() writes synchronously, so the flag is stored before the ads and full-version
			// state change.
			settings.commit();

			// hide ads
			mActivity.ads.Hide();
						
			AboutDialogBuilder.CloseDialog();
			mActivity.SetIsFullVersion(true, false);

			return true;
		}		

		return false;
	}
		
	static public String APPGRATUITA = "appgratuita";	
	
	public boolean IsPromoActive()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		boolean enabled = prefs.getBoolean(APPGRATUITA, false);
		if(enabled)
		{
			// Reached only with the flag set, so the result depends on the time window alone.
			if(IsValidTime() || !enabled)
				return true;
			
			// show popup 
			ClearCode();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
			builder.setTitle(R.string.promotion_ended);
			builder.setMessage(R.string.appgratuita_ended);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.create().show();
			return false;
		}
			
		return false;
	}

	void ClearCode()
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
		editor.putBoolean(APPGRATUITA, false);
		editor.commit();
	}

	public Date GetEndDate() 
	{
		return mEndDate.getTime();
	}
}
