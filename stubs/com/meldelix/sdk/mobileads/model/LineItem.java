// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: an ad to show, with its
// vendor integration code (the network's ad unit ID).
package com.meldelix.sdk.mobileads.model;

public class LineItem
{
	private final String vic;

	public LineItem(String vic)
	{
		this.vic = vic;
	}

	public String getVic()
	{
		return vic;
	}
}
