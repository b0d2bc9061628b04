// Stand-in for the Play Store's billing service, which can't be had here. It answers from a
// catalogue that the caller stocks and takes no payment: every buy intent is answered with
// BILLING_UNAVAILABLE, nothing is owned and every consume answers ITEM_NOT_OWNED.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int DEVELOPER_ERROR = 5;
	private static final int ITEM_NOT_OWNED = 8;
	private static final int MAX_SKUS = 20;

	private final Map<String, String> catalogue = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public void addProduct(String sku, String price, String title) throws JSONException
	{
		// Details carry only productId, type, price and title; the Play Store's own SKU details
		// also carry fields such as description and price_currency_code.
		catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
				.put("price", price).put("title", title).toString());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Only "inapp" at API 3 or above answers OK here; the Play Store also answers OK for
		// "subs" where subscriptions are supported.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null || skus.size() > MAX_SKUS) {
			answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku));
			}
		}
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return ITEM_NOT_OWNED;
	}
}
