// Stand-in for the Fuse SDK, an ad service that can't be had here.
package com.fusepowered;

public enum FuseError
{
	NONE, NOT_CONNECTED, REQUEST_FAILED, UNDEFINED;

	public int getErrorCode()
	{
		return ordinal();
	}

	public static FuseError getErrorByCode(int code)
	{
		return code >= 0 && code < values().length ? values()[code] : UNDEFINED;
	}
}
