// Stand-in for Amazon's in-app purchasing SDK, which is not served here. It is no live store: it
// answers from a catalogue that the caller stocks, takes no payment (every purchase answers FAILED,
// purchase updates hold no receipts) and records each fulfilment. Each request gets a RequestId, and
// its answer goes to the registered listener before the call returns.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PurchasingService
{
	public static final boolean IS_SANDBOX_MODE = true;

	private static final UserData SANDBOX_USER = new UserData("sandbox-user", "US");

	private static PurchasingListener listener;
	private static final Map<String, Product> catalogue = new LinkedHashMap<String, Product>();
	/** Each fulfilled receipt id with its result. */
	public static final Map<String, FulfillmentResult> fulfilments = new HashMap<String, FulfillmentResult>();

	public static void registerListener(Context context, PurchasingListener purchasingListener)
	{
		listener = purchasingListener;
	}

	public static void addProduct(Product product)
	{
		catalogue.put(product.getSku(), product);
	}

	public static RequestId getProductData(Set<String> skus)
	{
		RequestId requestId = new RequestId();
		Map<String, Product> products = new HashMap<String, Product>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) {
				products.put(sku, catalogue.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		listener.onProductDataResponse(new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL, products, unavailable));
		return requestId;
	}

	public static RequestId purchase(String sku)
	{
		RequestId requestId = new RequestId();
		listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, SANDBOX_USER, null));
		return requestId;
	}

	public static RequestId getPurchaseUpdates(boolean reset)
	{
		RequestId requestId = new RequestId();
		listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
				SANDBOX_USER, new ArrayList<Receipt>()));
		return requestId;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult)
	{
		System.out.println("Amazon fulfilment of " + receiptId + ": " + fulfillmentResult);
		fulfilments.put(receiptId, fulfillmentResult);
	}
}
