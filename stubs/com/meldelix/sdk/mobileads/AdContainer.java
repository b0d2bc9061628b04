// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: the view that shows an
// inline ad.
package com.meldelix.sdk.mobileads;

public interface AdContainer
{
}
