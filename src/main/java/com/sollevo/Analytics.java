/*
 * Grants or tracks nothing itself; it records user choices as Firebase Analytics events. The
 * constructor keeps the activity, Initialize binds the analytics instance to it, and LogAnalytics
 * then sends a "select_content" event built from one of the TYPE_ content-type constants and one
 * of the ID_ item constants. Initialize must run before any LogAnalytics call, since the analytics
 * field starts null.
 */
package com.sollevo;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics
{
	private ArashiActivity context;
	
	Analytics(ArashiActivity context)
	{
		this.context = context;
	}
	
	/**
	 * Null until Initialize runs; LogAnalytics uses it without a check.
	 */
	private FirebaseAnalytics firebaseAnalytics;
	
	public void Initialize()
	{
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}
	
	public static final String TYPE_SHARE_DIALOG = "share dialog";
	public static final String TYPE_ABOUT_DIALOG = "about dialog";
	public static final String TYPE_BUY_DIALOG = "buy dialog";
	public static final String TYPE_FACEBOOK = "facebook";
	public static final String TYPE_SPEED = "speed";
	public static final String TYPE_BLUR = "blur";
	
	public static final String ID_BUY = "buy";
	public static final String ID_RATE = "rate";
	public static final String ID_MORE_APPS = "more apps";
	public static final String ID_TRY = "try";
	public static final String ID_CANCEL = "cancel";
	public static final String ID_COUPON = "coupon";
	public static final String ID_SHARE_SUCCESS = "share success";
	public static final String ID_SHARE_ERROR = "share error";
	public static final String ID_SHARE_CANCELLED = "share cancelled";
	public static final String ID_LOGIN_SUCCESS = "login success";
	public static final String ID_LOGIN_ERROR = "login error";
	public static final String ID_LOGIN_CANCELLED = "login cancelled";
	
	/**
	 * Maps the two arguments onto Firebase's standard item_id and content_type parameters, e.g.
	 * (TYPE_BUY_DIALOG, ID_CANCEL) logs item "cancel" under content type "buy dialog".
	 */
	public void LogAnalytics(String contentType, String itemId)
	{
		Bundle bundle = new Bundle();
		bundle.putString("item_id", itemId);
		bundle.putString("content_type", contentType);
		firebaseAnalytics.logEvent("select_content", bundle);
	}
}
