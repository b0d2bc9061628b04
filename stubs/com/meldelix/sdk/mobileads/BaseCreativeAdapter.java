// Stand-in for the maker's mobile-ads SDK, which is not served here and hosts the Fuse plug-in: holds an adapter's line
// item and delegate, and rejects an adapter without a line item.
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.LineItem;

public abstract class BaseCreativeAdapter implements CreativeAdapter
{
	protected LineItem mContent;
	protected CreativeAdapterDelegate mDelegate;

	protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService)
	{
		mContent = ad;
		mDelegate = delegate;
	}

	public AdValidation validateAd()
	{
		AdValidation validation = new AdValidation();
		if (mContent == null) {
			validation.errorMessage = "ERROR: Line item is missing!";
		}
		return validation;
	}

	public void destroyAd()
	{
		mContent = null;
		mDelegate = null;
	}
}
