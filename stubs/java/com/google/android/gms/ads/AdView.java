// Stand-in for the ad network's banner (Google Mobile Ads), which Maven Central does not serve:
// an empty view that loads no ad and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize size)
	{
	}

	public void loadAd(AdRequest request)
	{
	}

	public void destroy()
	{
	}
}
