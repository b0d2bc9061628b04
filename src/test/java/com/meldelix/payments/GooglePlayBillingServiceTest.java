/*
 * Tests GooglePlayBillingService under Robolectric by binding in-process billing service objects
 * through the shadow package manager and application. setUp resets shared statics, starts a
 * MeldelixUnityActivity, makes a fresh RSA key pair and gives the service the public key, so
 * sign() can make signatures the service accepts or rejects. Each test binds a store, calls the
 * service, then reads the answers that reach UnityPlayer.messages by index through message(). A
 * bind adds an OnIAPInitializationCallback answer, so with one bind the later answers start at
 * index 1.
 */
package com.meldelix.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingServiceTest
{
	/**
	 * Default stub store for tests that need no owned purchases; JUnit builds a new test instance
	 * per test, so its catalogue starts empty each time.
	 */
	private final PlayStoreBillingService playStore = new PlayStoreBillingService();
	/**
	 * The public half goes to the service in setUp, and the private half signs test purchase data
	 * in sign().
	 */
	private KeyPair keys;
	private MeldelixUnityActivity activity;
	private GooglePlayBillingService billing;

	@Before
	public void setUp() throws Exception
	{
		// Robolectric keeps statics between tests; each test starts as a new process would.
		Field connected = GooglePlayBillingService.class.getDeclaredField("serviceConnected");
		connected.setAccessible(true);
		// The null target works only because the field is static.
		connected.setBoolean(null, false);
		Field listeners = MeldelixUnityActivity.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		// Clearing the message list lets each test count answers from index 0.
		UnityPlayer.messages.clear();
		activity = Robolectric.setupActivity(MeldelixUnityActivity.class);
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// getEncoded gives the X.509 form of the RSA key, and NO_WRAP keeps the Base64 on one
		// line.
		billing = new GooglePlayBillingService("IAP", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	/**
	 * Makes the Play billing bind intent resolve to store and bind to it, then asks the service to
	 * bind; idling the main looper runs the connection callbacks that Robolectric posts there.
	 */
	private void bind(PlayStoreBillingService store)
	{
		// The action and package must match the intent that bindService sends, or nothing resolves
		// and the assertTrue below fails.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "Billing";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "Billing"), store);
		assertTrue(billing.bindService());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, because an answer may arrive after the
	 * call returns; then checks the method name at [1] and parses the JSON at [2], and if nothing
	 * arrived the get fails.
	 */
	private JSONObject message(int index, String method) throws Exception
	{
		for (int i = 0; i < 500 && UnityPlayer.messages.size() <= index; i++) {
			Thread.sleep(10);
		}
		assertEquals(method, UnityPlayer.messages.get(index)[1]);
		return new JSONObject(UnityPlayer.messages.get(index)[2]);
	}

	/**
	 * Signs the bytes of data in the platform default charset; Base64.DEFAULT wraps lines and ends
	 * with a newline.
	 */
	private String sign(String data) throws Exception
	{
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes());
		return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
	}

	/** A store where the test's own purchases are owned: two to a page, and each consumed token recorded. */
	private static class OwningStore extends PlayStoreBillingService
	{
		final List<String[]> owned = new ArrayList<String[]>();
		/**
		 * Volatile so that a consume made off the test thread is seen by the test's polling loop.
		 */
		volatile String consumed;

		void own(String data, String signature)
		{
			owned.add(new String[] { data, signature });
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			// The continuation token is the index of the next purchase: with three owned, the
			// first call gives items 0 and 1 plus token "2", and the second gives item 2 with no
			// token, which ends the paging.
			int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
			int end = Math.min(owned.size(), start + 2);
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String[] purchase : owned.subList(start, end)) {
				skus.add("sku");
				data.add(purchase[0]);
				signatures.add(purchase[1]);
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			if (end < owned.size()) {
				answer.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(end));
			}
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			consumed = purchaseToken;
			return 0;
		}
	}

	@Test
	public void initAnswersUnsupportedOrTrue() throws Exception
	{
		// A null public key makes the constructor throw NullPointerException.
		assertThrows(NullPointerException.class, () -> new GooglePlayBillingService("", null));
		// isBillingSupported answering 3 makes init report errorCode 10003, and getSkuDetails
		// answering 6 is passed on unchanged as errorCode.
		bind(new PlayStoreBillingService() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) { return 3; }

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
			{
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 6);
				return answer;
			}
		});
		assertEquals(10003, message(0, "OnIAPInitializationCallback").getInt("errorCode"));
		billing.getItemSkus("[\"coins\"]");
		assertEquals(6, message(1, "OnIAPGetProductsCallback").getInt("errorCode"));

		// A second bind, this time to a store that supports billing, answers status true at index
		// 2.
		bind(playStore);
		assertTrue(message(2, "OnIAPInitializationCallback").getBoolean("status"));
	}

	@Test
	public void productsComeInBatchesOrEmptyOrMalformed() throws Exception
	{
		bind(playStore);
		// Twenty catalogue SKUs plus one unknown make 21 asked, and the stub answers
		// DEVELOPER_ERROR above 20, so the 20 products can only come back if the service asks in
		// batches.
		StringBuilder skus = new StringBuilder("[\"unknown\"");
		for (int i = 0; i < 20; i++) {
			playStore.addProduct("coins" + i, "$1", "Coins");
			skus.append(",\"coins").append(i).append('"');
		}
		billing.getItemSkus(skus + "]");
		assertEquals(20, message(1, "OnIAPGetProductsCallback").getJSONArray("products").length());
		// An empty list answers status true with no products key.
		billing.getItemSkus("[]");
		assertEquals("{\"status\":true}", message(2, "OnIAPGetProductsCallback").toString());
		// Unparseable JSON gives 10002, with the exception's stack trace in errorMessage.
		billing.getItemSkus("{");
		assertEquals(10002, message(3, "OnIAPGetProductsCallback").getInt("errorCode"));
		assertTrue(message(3, "OnIAPGetProductsCallback").getString("errorMessage").contains("Stacktrace=org.json.JSONException"));
	}

	@Test
	public void ownedPurchasesAreVerifiedAcrossPages() throws Exception
	{
		OwningStore store = new OwningStore();
		store.own("{\"purchaseToken\":\"a\"}", sign("{\"purchaseToken\":\"a\"}"));
		// Only b has a signature over other data, so it alone fails with 10004; c sits on the
		// second page, so its answer shows the continuation token is followed.
		store.own("{\"purchaseToken\":\"b\"}", sign("forged"));
		store.own("{\"purchaseToken\":\"c\"}", sign("{\"purchaseToken\":\"c\"}"));
		bind(store);
		billing.getPurchases(null);
		assertEquals("{\"purchaseToken\":\"a\"}", message(1, "OnIAPPurchaseCallback").getString("INAPP_PURCHASE_DATA"));
		assertEquals(10004, message(2, "OnIAPPurchaseCallback").getInt("errorCode"));
		assertEquals("{\"purchaseToken\":\"c\"}", message(3, "OnIAPPurchaseCallback").getString("INAPP_PURCHASE_DATA"));
	}

	@Test
	public void purchaseIsAnsweredWithPlaysCodeOrMalformed() throws Exception
	{
		bind(playStore);
		// The stub's getBuyIntent answers 3, which reaches Unity as errorCode.
		billing.purchase("{\"product_id\":\"coins\",\"developer_payload\":\"\"}");
		assertEquals(3, message(1, "OnIAPPurchaseCallback").getInt("errorCode"));
		// A non-JSON argument gives 10002.
		billing.purchase("coins");
		assertEquals(10002, message(2, "OnIAPPurchaseCallback").getInt("errorCode"));
	}

	/**
	 * Starts a dummy activity with the service's request code and feeds a result back, so the
	 * answer reaches the service through the activity; null data sends no result Intent at all.
	 */
	private JSONObject buyScreenResult(int index, int resultCode, String data, String signature) throws Exception
	{
		Intent request = new Intent("test.BUY");
		activity.startActivityForResult(request, GooglePlayBillingService.PURCHASE_REQUEST_CODE);
		shadowOf(activity).receiveResult(request, resultCode, data == null ? null
				: new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
		return message(index, "OnIAPPurchaseCallback");
	}

	@Test
	public void buyScreenResultsComeThroughTheActivity() throws Exception
	{
		bind(playStore);
		// A matching signature gives status true, a wrong one 10004, a cancel status true with
		// RESULT_CODE 0, and a missing result Intent 10000.
		assertTrue(buyScreenResult(1, Activity.RESULT_OK, "{}", sign("{}")).getBoolean("status"));
		assertEquals(10004, buyScreenResult(2, Activity.RESULT_OK, "{}", sign("[]")).getInt("errorCode"));
		JSONObject cancelled = buyScreenResult(3, Activity.RESULT_CANCELED, "{}", "");
		assertTrue(cancelled.getBoolean("status"));
		assertEquals(Activity.RESULT_CANCELED, cancelled.getInt("RESULT_CODE"));
		assertEquals(10000, buyScreenResult(4, Activity.RESULT_OK, null, null).getInt("errorCode"));
	}

	@Test
	public void consumeHandsTheTokenToPlay() throws Exception
	{
		OwningStore store = new OwningStore();
		bind(store);
		// The token is taken from the "token" key, and the loop waits because the consume may
		// finish on another thread.
		billing.consume("{\"token\":\"t\"}");
		for (int i = 0; i < 500 && store.consumed == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("t", store.consumed);
	}

	@Test
	public void purchasesUpdatedBroadcastQueriesAgain() throws Exception
	{
		OwningStore store = new OwningStore();
		bind(store);
		// The purchase is owned only after the bind, so the answer at index 1 comes from the query
		// that the broadcast starts.
		store.own("{}", sign("{}"));
		activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{}", message(1, "OnIAPPurchaseCallback").getString("INAPP_PURCHASE_DATA"));
	}

	@Test
	public void unbindReleasesTheConnection()
	{
		bind(playStore);
		// Request code 1 with no data is not taken by the service, so it answers false.
		assertFalse(billing.handleActivity(1, Activity.RESULT_OK, null));
		billing.unbindService();
		// The shadow records one unbound connection.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}
}
