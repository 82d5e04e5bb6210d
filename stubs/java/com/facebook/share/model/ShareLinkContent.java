// Stand-in for the Facebook SDK (see FacebookSdk.java): a sign-in service that is not rebuilt.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent
{
	public static final class Builder
	{
		public Builder setContentUrl(Uri contentUrl)
		{
			// Drops the address, unlike the SDK's builder, which keeps it.
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent();
		}
	}
}
