// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: where the SDK reports
// ad events.
package com.meldelix.sdk.mobileads;

public interface AdReportService
{
}
