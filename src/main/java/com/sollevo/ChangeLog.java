/*
 * Decides whether the installed versionName differs from the one last saved in default shared
 * preferences, and builds the what's-new dialog. Calling getLogDialog saves the current version,
 * so firstRun then returns false until the versionName changes.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class ChangeLog
{
	private static final String VERSION_KEY = "changelog_version";
	
	private Context context;
	private SharedPreferences prefs;
	private String thisVersion;
	
	public ChangeLog(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			thisVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			thisVersion = "";
		}
	}
	
	public boolean firstRun()
	{
		// With nothing saved, getString gives null and equals(null) is false, so a fresh install
		// counts as a first run.
		return !thisVersion.equals(prefs.getString(VERSION_KEY, null));
	}
	
	public AlertDialog getLogDialog()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(VERSION_KEY, thisVersion);
		// The version is saved when the dialog is built, not when it is shown or dismissed.
		editor.commit();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.whats_new);
		builder.setMessage(R.string.changelog);
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
}
