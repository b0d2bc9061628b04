// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: what the SDK calls on
// an ad network's adapter.
package com.meldelix.sdk.mobileads;

import android.app.Activity;

public interface CreativeAdapter
{
	AdValidation validateAd();

	void loadAd(Activity callingActivity);

	void showAd(AdContainer adContainer);

	void showDirectAd();

	void destroyAd();

	void onAdVisible();

	void onAdHidden();

	void doExplicitClick();

	boolean isSafeToReuse();

	boolean isSafeToRotate();

	boolean isDirect();
}
