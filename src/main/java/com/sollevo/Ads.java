/*
 * Shows a bottom-centered banner ad in the activity's main layout. Initialize creates the AdView,
 * attaches it and sends one ad request. Hide and Destroy act only on a view that exists, so both
 * do nothing before Initialize or after Destroy.
 */
package com.sollevo;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Ads
{
	private ArashiActivity context;
	private AdView adView;
	
	Ads(ArashiActivity context)
	{
		this.context = context;
	}
	
	public void Initialize()
	{
		adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		ViewGroup layout = (ViewGroup) context.findViewById(R.id.mainLayout);
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	public void Hide()
	{
		if (adView != null)
			adView.setVisibility(View.GONE);
	}
	
	public void Destroy()
	{
		if (adView != null)
		{
			adView.destroy();
			// Clearing the field keeps a later Hide or Destroy from touching the destroyed view.
			adView = null;
		}
	}
}
