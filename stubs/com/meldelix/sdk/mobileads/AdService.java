// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: an ad network's
// service, which the SDK starts and keeps under its name in its map of services.
package com.meldelix.sdk.mobileads;

import android.content.Context;

public interface AdService
{
	void start(Context context, AdsDelegate adsDelegate);

	void destroy();

	void setAdsDelegate(AdsDelegate adsDelegate);

	void pause();

	void resume();
}
