// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: the SDK's side of an
// ad service.
package com.meldelix.sdk.mobileads;

public interface AdsDelegate
{
}
