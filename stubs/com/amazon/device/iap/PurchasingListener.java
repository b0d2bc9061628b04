// Stand-in for Amazon's in-app purchasing SDK, which is not served here: where each answer of
// PurchasingService goes.
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener
{
	void onUserDataResponse(UserDataResponse userDataResponse);

	void onProductDataResponse(ProductDataResponse productDataResponse);

	void onPurchaseResponse(PurchaseResponse purchaseResponse);

	void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
