// Stand-in for the ad network's ad request (Google Mobile Ads), which Maven Central does not serve:
// it asks for nothing.
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
