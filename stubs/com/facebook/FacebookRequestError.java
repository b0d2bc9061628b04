// Stand-in for the Facebook SDK, a sign-in service that can't be reached here.
package com.facebook;

public final class FacebookRequestError
{
	private final String errorMessage;

	public FacebookRequestError(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
