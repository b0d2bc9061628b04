// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in.
package com.meldelix.sdk.mobileads;

public interface AdServiceFactory
{
	AdService instantiate(Object data);
}
