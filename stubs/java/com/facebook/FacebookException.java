// Stand-in for the Facebook SDK (see FacebookSdk.java): a sign-in service that is not rebuilt.
package com.facebook;

public class FacebookException extends RuntimeException
{
}
