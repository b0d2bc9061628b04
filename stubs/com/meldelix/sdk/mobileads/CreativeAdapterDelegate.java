// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: told of each adapter's
// events.
package com.meldelix.sdk.mobileads;

public interface CreativeAdapterDelegate
{
	void onLoadedAd(CreativeAdapter adapter);

	void onDisplayedDirectAd(CreativeAdapter adapter);

	void onDirectAdClosed(CreativeAdapter adapter);

	void onFailedToLoadAd(CreativeAdapter adapter, String message);

	void onFailedToDisplayDirectAd(CreativeAdapter adapter);

	void onIncentivizedAdCredit();
}
