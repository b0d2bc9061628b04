// Stand-in for the Facebook SDK, a sign-in service that can't be reached here.
package com.facebook;

public final class Response
{
	private final FacebookRequestError error;

	public Response(FacebookRequestError error)
	{
		this.error = error;
	}

	public FacebookRequestError getError()
	{
		return error;
	}
}
