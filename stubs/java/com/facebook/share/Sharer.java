// Stand-in for the Facebook SDK (see FacebookSdk.java): a sign-in service that is not rebuilt.
package com.facebook.share;

public interface Sharer
{
	final class Result
	{
	}
}
