/*
 * Tests AmazonBillingService's messages to the game object "IAP". setUp binds the service, which
 * sends OnIAPInitializationCallback as message 0, so later messages are read from index 1.
 * Amazon's answers are delivered by calling a PurchasingListenerImpl built on the same billing
 * instance directly with constructed responses. message() asserts the method name at an index and
 * parses that message's text as JSON.
 */
package com.meldelix.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingServiceTest
{
	private static final UserData USER = new UserData("user", "US");

	private AmazonBillingService billing;
	private AmazonBillingService.PurchasingListenerImpl listener;

	@Before
	public void setUp()
	{
		UnityPlayer.messages.clear();
		Robolectric.setupActivity(MeldelixUnityActivity.class);
		billing = new AmazonBillingService("IAP");
		// An inner-class instance bound to billing, so its responses are sent through the service
		// under test.
		listener = billing.new PurchasingListenerImpl();
		billing.bindService();
	}

	private JSONObject message(int index, String method) throws Exception
	{
		assertEquals(method, UnityPlayer.messages.get(index)[1]);
		return new JSONObject(UnityPlayer.messages.get(index)[2]);
	}

	@Test
	public void bindTellsSandboxMode() throws Exception
	{
		assertTrue(message(0, "OnIAPInitializationCallback").getBoolean("sandbox_mode"));
	}

	@Test
	public void productsAreSentOrFail() throws Exception
	{
		PurchasingService.addProduct(new Product("gems", ProductType.CONSUMABLE, "Gems", "A gem", "$1", "icon"));
		// "missing" has no product, so the products array holds only "gems", with the field names
		// shown in the expected JSON.
		billing.getItemSkus("[\"gems\",\"missing\"]");
		JSONArray products = message(1, "OnIAPGetProductsCallback").getJSONArray("products");
		assertEquals(1, products.length());
		assertEquals("{\"title\":\"Gems\",\"description\":\"A gem\",\"price\":\"$1\",\"product_id\":\"gems\",\"sm_icon_url\":\"icon\","
				+ "\"product_type\":\"CONSUMABLE\"}", products.get(0).toString());
		// A FAILED product-data response is reported as errorCode 10001.
		listener.onProductDataResponse(new ProductDataResponse(new RequestId(), ProductDataResponse.RequestStatus.FAILED, null, null));
		assertEquals(10001, message(2, "OnIAPGetProductsCallback").getInt("errorCode"));
	}

	@Test
	public void purchaseFailsOrSendsTheReceipt() throws Exception
	{
		billing.purchase("{\"product_id\":\"gems\"}");
		// The purchase request itself gets errorCode 10001. A successful response after it sends
		// the receipt with its receipt_id, its request_id and the user_id.
		assertEquals(10001, message(1, "OnIAPPurchaseCallback").getInt("errorCode"));
		RequestId requestId = new RequestId();
		listener.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, USER,
				new Receipt("r1", "gems", ProductType.CONSUMABLE, new Date(0))));
		JSONObject receipt = message(2, "OnIAPPurchaseCallback");
		assertEquals("r1", receipt.getString("receipt_id"));
		assertEquals(requestId.toString(), receipt.getString("request_id"));
		assertEquals("user", receipt.getString("user_id"));
	}

	@Test
	public void updatesSendEachReceipt() throws Exception
	{
		billing.getPurchases("{\"reset\":true}");
		// Requesting updates sends nothing by itself; the count is still only the init message.
		assertEquals(1, UnityPlayer.messages.size());
		listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(new RequestId(), PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER,
				Arrays.asList(new Receipt("r1", "gems", ProductType.CONSUMABLE, new Date(0)),
						new Receipt("r2", "pass", ProductType.ENTITLED, new Date(86400000)))));
		// Date(0) is the epoch, written in UTC as 1970-01-01T00:00:00Z. 86400000 ms is one day
		// later. Each receipt becomes its own message, which makes 3 in all.
		assertEquals("1970-01-01T00:00:00Z", message(1, "OnIAPPurchaseCallback").getString("purchase_date"));
		assertEquals("1970-01-02T00:00:00Z", message(2, "OnIAPPurchaseCallback").getString("purchase_date"));
		assertEquals(3, UnityPlayer.messages.size());
	}

	@Test
	public void fulfilmentIsReportedAndMalformedPayloadsOnlyLogged()
	{
		// consume passes receipt r9's fulfillment result to PurchasingService.
		billing.consume("{\"receipt_id\":\"r9\",\"fulfillment_result\":\"FULFILLED\"}");
		assertEquals(FulfillmentResult.FULFILLED, PurchasingService.fulfilments.get("r9"));
		// "{" is not valid JSON. The service sends no message and only logs the payload under the
		// "Unity" tag.
		billing.getItemSkus("{");
		assertEquals(1, UnityPlayer.messages.size());
		assertTrue(ShadowLog.getLogsForTag("Unity").toString().contains("Payload={"));
	}
}
