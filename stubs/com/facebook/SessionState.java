// Stand-in for the Facebook SDK, a sign-in service that can't be reached here.
package com.facebook;

public enum SessionState
{
	OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
