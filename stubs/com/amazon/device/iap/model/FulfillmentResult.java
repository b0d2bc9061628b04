// Stand-in for Amazon's in-app purchasing SDK, which is not served here.
package com.amazon.device.iap.model;

public enum FulfillmentResult
{
	FULFILLED, UNAVAILABLE
}
