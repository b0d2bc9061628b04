// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: an ad is valid while no
// error message is set.
package com.meldelix.sdk.mobileads;

public class AdValidation
{
	public String errorMessage;

	public boolean isValid()
	{
		return errorMessage == null;
	}
}
