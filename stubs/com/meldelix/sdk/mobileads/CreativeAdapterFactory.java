// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: each network's factory
// extends it with a static instantiate(CreativeAdapterType, Map).
package com.meldelix.sdk.mobileads;

public abstract class CreativeAdapterFactory
{
}
