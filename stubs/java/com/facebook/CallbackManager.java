// Stand-in for the Facebook SDK (see FacebookSdk.java): a sign-in service that is not rebuilt.
package com.facebook;

import android.content.Intent;

public interface CallbackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager() {
				// The stand-in opens no screen whose result could come back here.
				public boolean onActivityResult(int requestCode, int resultCode, Intent data)
				{
					return false;
				}
			};
		}
	}
}
