// Stand-in for the ad network's banner size (Google Mobile Ads), which Maven Central does not serve.
package com.google.android.gms.ads;

public final class AdSize
{
	/**
	 * Has no width or height, unlike the library's 320x50 BANNER.
	 */
	public static final AdSize BANNER = new AdSize();
}
