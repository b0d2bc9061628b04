// Stand-in for the Facebook SDK, a sign-in service that can't be reached here.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
