// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: its log, onto
// android.util.Log.
package com.meldelix.sdk.mobileads.util;

import android.util.Log;

public class AdLog
{
	public static void d(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void i(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void e(String tag, String message)
	{
		Log.e(tag, message);
	}
}
