/*
 * Bridges Unity scripts to the Google Play in-app billing service (version 3 AIDL interface) and
 * reports outcomes back as JSON strings sent through UnityPlayer.UnitySendMessage to a named game
 * object. The constructor records the game object and key, then bindService connects.
 * onServiceConnected checks support, registers a purchases-updated broadcast receiver and an
 * activity-result listener, and sends the initialization callback. Product lookups, purchase
 * queries and consumption run on a three-thread pool, while purchase starts the Play checkout on
 * the caller's thread and its result comes back through handleActivity. Purchase data is checked
 * with verifyPurchase before success is reported.
 */
package com.meldelix.payments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlayBillingService implements BillingService {

	private static final String LOG_TAG = "Unity";

	/**
	 * Lets up to three getItemSkus, getPurchases or consume tasks run at once; further tasks wait
	 * in the pool's queue.
	 */
	private static final int POOL_SIZE = 3;

	private static final int API_VERSION_3 = 3;

	private static final String IN_APP_TYPE = "inapp";

	private static final String BUY_INTENT = "BUY_INTENT";

	/**
	 * Bundle and intent keys read from the billing service; RESPONSE_CODE, INAPP_PURCHASE_DATA,
	 * INAPP_DATA_SIGNATURE and RESULT_CODE are also reused as field names in the JSON sent to
	 * Unity.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESULT_CODE = "RESULT_CODE";

	// json tags
	private static final String STATUS = "status";
	private static final String PRODUCTS = "products";
	private static final String ERROR_CODE = "errorCode";

	// Response Code possible values
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * Other activity results routed through MeldelixUnityActivity must not reuse this code, because
	 * handleActivity treats every result carrying it as a purchase.
	 */
	static final int PURCHASE_REQUEST_CODE = 19810610;

	private String gameObjectName; // Used for Unity callbacks
	/**
	 * Base64 text of an X.509 encoded RSA public key passed to verifyPurchase; when the
	 * constructor gets null or empty, it is read from manifest meta-data and may still be null.
	 */
	private String publicKey;

	/**
	 * Static, so the broadcast receiver and activity listener are registered at most once per
	 * process, even across reconnects or new instances.
	 */
	private static boolean serviceConnected = false;

	private Context context;
	private Executor executor;

	/**
	 * Null until onServiceConnected runs and again after a disconnect; methods that call through
	 * it must run after the connection is made.
	 */
	private IInAppBillingService inAppBillingService;
	private IabBroadcastReceiver broadcastReceiver;

	/**
	 * Receives the binding started by bindService; Android delivers these callbacks on the main
	 * thread.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// serviceConnected stays true here, so a later reconnect reuses the receiver and
			// listener registered the first time.
			inAppBillingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the billing interface before isBillingSupported, which
			// calls through it.
			inAppBillingService = IInAppBillingService.Stub.asInterface(service);

			Map<String, Object> results = new HashMap<String, Object>();
			// An unsupported service sends status false with error code 10003 and registers
			// nothing.
			if (isBillingSupported()) {
				if (!serviceConnected) {
					// Re-query purchases whenever the Google Play client
					// broadcasts that the purchase state has changed.
					broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
						@Override
						public void receivedBroadcast() {
							Log.i(LOG_TAG, "received broadcast message from PURCHASES_UPDATED");

							// A null payload makes getPurchases start from the first page, so all
							// owned items are sent to Unity again.
							getPurchases(null);
						}
					});

					IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					context.registerReceiver(broadcastReceiver, broadcastFilter);

					// Routes activity results to handleActivity; without this, the result of the
					// checkout started by purchase would never reach Unity.
					MeldelixUnityActivity.registerListener(new MeldelixUnityActivity.Listener() {
						@Override
						public void onNotify(int requestCode, int resultCode, Intent data,
								MeldelixUnityActivity meldelixUnityActivity) {
							handleActivity(requestCode, resultCode, data);
						}
					});
					serviceConnected = true;
				}

				// Sent on every successful connection, not only the first.
				results.put(STATUS, true);
				UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPInitializationCallback",
						new JSONObject(results).toString());

			} else {
				results.put(STATUS, false);
				results.put(ERROR_CODE, 10003);
				results.put("errorMessage", "Billing is not supported");
				UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPInitializationCallback",
						new JSONObject(results).toString());
			}
		}

	};

	/**
	 * Throws NullPointerException when the name is null or empty or no Unity activity exists,
	 * before any field is set.
	 */
	public GooglePlayBillingService(String gameObjectName, String publicKey) {
		if (gameObjectName == null || gameObjectName.length() == 0) {
			throw new NullPointerException("GameObjectName cannot be null");
		}

		if (UnityPlayer.currentActivity == null) {
			throw new NullPointerException("UnityPlayer context cannot be null");
		}

		this.gameObjectName = gameObjectName;
		this.publicKey = publicKey;
		this.context = UnityPlayer.currentActivity;

		this.executor = Executors.newFixedThreadPool(POOL_SIZE);

		// Registers this instance before the key fallback, so BillingContext holds it even when no
		// key is found.
		BillingContext.setBillingService(this);

		if (this.publicKey == null || this.publicKey.length() == 0) {
			// GooglePublicKey is undefined. Fallbacking back to
			// GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY in androidmanifest.xml
			Log.w(LOG_TAG,
					"GooglePublicKey is undefined. Fallbacking back to GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY in androidmanifest.xml");
			this.publicKey = getMetadata("GOOGLE_PLAY_BASE_64_ENCODED_PUBLIC_KEY");
		}
	}

	/**
	 * Reads a string from the application's manifest meta-data; returns null when the package is
	 * not found, when there is no meta-data bundle (caught as NullPointerException), or when the
	 * key is absent.
	 */
	private String getMetadata(String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			return bundle.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Failed to load meta-data, NameNotFound", e);
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "Failed to load meta-data, NullPointer", e);
		}
		return null;
	}

	@Override
	public boolean bindService() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		PackageManager pm = context.getPackageManager();
		// Binds only when the Play Store package resolves the bind intent; otherwise
		// isServiceBinded keeps its previous value and is returned.
		List<ResolveInfo> serviceInfoList = pm.queryIntentServices(serviceIntent, 0);
		if (serviceInfoList != null && !serviceInfoList.isEmpty()) {
			// True only means binding started; the billing interface is usable once
			// onServiceConnected runs.
			isServiceBinded = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		return isServiceBinded;
	}

	private boolean isServiceBinded = false;

	@Override
	public void unbindService() {
		// Unbinds only when the service is connected and a bind was requested.
		if (inAppBillingService != null && isServiceBinded) {
			context.unbindService(serviceConnection);
		}
	}

	/**
	 * Asks for version 3 in-app support; any response other than 0, or a RemoteException, yields
	 * false.
	 */
	public boolean isBillingSupported() {
		try {
			int response = inAppBillingService.isBillingSupported(API_VERSION_3, context.getPackageName(),
					IN_APP_TYPE);

			if (response == BILLING_RESPONSE_RESULT_OK) {
				return true;
			}
		} catch (RemoteException e) {
			Log.e(LOG_TAG, "RemoteException occurred when checking isBillingSupported", e);
		}

		return false;
	}

	@Override
	public void getItemSkus(final String payload) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<String> productIdsList = new ArrayList<String>();
					// The payload must be a JSON array of product id strings, e.g.
					// ["gem_pack","coin_pack"]; anything else throws JSONException, reported as
					// error code 10002.
					JSONArray jsonArray = new JSONArray(payload);
					for (int i = 0; i < jsonArray.length(); i++) {
						productIdsList.add(jsonArray.getString(i));
					}
					// An empty array reports success; putting null into a JSONObject removes the
					// key, so the message carries no products field.
					if (productIdsList.size() == 0) {
						// nothing to query returning
						Log.d(LOG_TAG, "getItemSkus: nothing to query");
						JSONObject results = new JSONObject();
						results.put(STATUS, true);
						results.put(PRODUCTS, null);
						UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPGetProductsCallback",
								results.toString());
						return;
					}

					JSONArray products = new JSONArray();

					// Query the details in batches of at most 19 product ids
					while (productIdsList.size() > 0) {
						// Takes up to the first 19 ids; 45 ids are queried as batches of 19, 19
						// and 7.
						ArrayList<String> skuSubList = new ArrayList<String>(productIdsList.subList(0,
								Math.min(19, productIdsList.size())));
						// removeAll drops every occurrence of the taken ids, so a duplicated id is
						// queried only once and the loop still ends.
						productIdsList.removeAll(skuSubList);

						Bundle querySkus = new Bundle();
						querySkus.putStringArrayList("ITEM_ID_LIST", skuSubList);

						Bundle skuDetails = inAppBillingService.getSkuDetails(API_VERSION_3, context.getPackageName(),
								IN_APP_TYPE, querySkus);
						int responseCode = skuDetails.getInt(RESPONSE_CODE);
						// The first failing batch sends its response code as the error and
						// discards products gathered from earlier batches.
						if (responseCode != BILLING_RESPONSE_RESULT_OK) {
							UnityHelper.UnitySendErrorMessage(gameObjectName,
									"OnIAPGetProductsCallback", responseCode);
							return;
						}

						// Each detail entry is a JSON string, parsed and appended in the order the
						// service returns it.
						for (String thisResponse : skuDetails.getStringArrayList("DETAILS_LIST")) {
							JSONObject object = new JSONObject(thisResponse);
							products.put(object);
						}
					}

					JSONObject results = new JSONObject();
					results.put(STATUS, true);
					results.put(PRODUCTS, products);

					// Reached only when every batch succeeded, so one message carries the combined
					// products array.
					UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPGetProductsCallback",
							results.toString());
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception occurred during purchase", e);
					UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPGetProductsCallback", e);
				}
			}
		});
	}

	@Override
	public void getPurchases(final String payload) {
		Log.i(LOG_TAG, "getPurchases with payload=" + payload);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The optional payload carries the continuation token of
					// a previous query
					String token = null;
					// A null or empty payload queries the first page; otherwise the payload must
					// be an object with a token field, e.g. {"token": ...}.
					if (!TextUtils.isEmpty(payload)) {
						JSONObject jsonObject = new JSONObject(payload);
						token = jsonObject.getString("token");
					}
					Bundle ownedItems = inAppBillingService.getPurchases(API_VERSION_3, context.getPackageName(),
							IN_APP_TYPE, token);

					int response = ownedItems.getInt(RESPONSE_CODE);
					// A non-OK response sends nothing to Unity.
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

						// verify INAPP_DATA_SIGNATURE with Google Public key to
						// ensure validity
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							String purchaseData = purchaseDataList.get(i);
							String signature = signatureList.get(i);
							String sku = ownedSkus.get(i);
							// Each purchase gets its own callback: a verified one carries status
							// true and Activity.RESULT_OK, while a failed check sends error code
							// 10004 without the purchase data.
							if (verifyPurchase(publicKey, purchaseData, signature)) {
								JSONObject results = new JSONObject();
								results.put(STATUS, true);
								results.put(RESULT_CODE, Activity.RESULT_OK);
								results.put(RESPONSE_CODE, response);
								results.put(INAPP_PURCHASE_DATA, purchaseData);
								results.put(INAPP_DATA_SIGNATURE, signature);

								UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPPurchaseCallback",
										results.toString());
							} else {
								UnityHelper.UnitySendErrorMessage(gameObjectName,
										"OnIAPPurchaseCallback", 10004);
							}
						}

						// if continuationToken != null, call getPurchases
						// again and
						// pass in the token to retrieve more items
						if (continuationToken != null) {
							// The next page runs as a new pool task with payload {"token":
							// continuationToken}, so pages are reported one after another until
							// the service returns no token.
							JSONObject continuationPayload = new JSONObject();
							continuationPayload.put("token", continuationToken);
							getPurchases(continuationPayload.toString());
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception occurred during purchase", e);
					UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPPurchaseCallback", e);
				}
			}
		});
	}

	/**
	 * Decodes the base64 key as X.509 RSA and checks the base64 signature with SHA1withRSA over
	 * the bytes of signedData; any exception, such as a null key or bad base64, is logged and
	 * yields false.
	 */
	public boolean verifyPurchase(String publicKey, String signedData, String signature) {
		boolean success = false;
		try {
			byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());

			if (sig.verify(Base64.decode(signature, Base64.DEFAULT)) == false) {
				Log.e(LOG_TAG, "Signature verification failed.");
			} else {
				success = true;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception occurred when verifying purchase", e);
		}

		return success;
	}

	@Override
	public void purchase(final String payload) {
		// Runs on the calling thread, unlike the other requests; the payload must hold product_id
		// and developer_payload, e.g. {"product_id":"gem_pack","developer_payload":"x"}.
		try {
			Log.d(LOG_TAG, "purchasing with payload=" + payload);
			JSONObject jsonObject = new JSONObject(payload);
			String productId = jsonObject.getString("product_id");
			String developerPayload = jsonObject.getString("developer_payload");

			Bundle buyIntentBundle = inAppBillingService.getBuyIntent(API_VERSION_3, context.getPackageName(),
					productId, IN_APP_TYPE, developerPayload);
			int responseCode = buyIntentBundle.getInt(RESPONSE_CODE);
			if (responseCode == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);

				Activity activity = UnityPlayer.currentActivity;
				// Starts the Play checkout with PURCHASE_REQUEST_CODE; its result returns through
				// the activity listener to handleActivity, so that listener must have been
				// registered in onServiceConnected first.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
						new Intent(), 0, 0, 0);
			} else {
				// A refused buy intent is sent as its response code, e.g. 7 when the item is
				// already owned.
				UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPPurchaseCallback", responseCode);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception occurred during purchase", e);
			UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPPurchaseCallback", e);
		}
	}

	/**
	 * Consumes a purchase so that the same product can be bought again.
	 */
	@Override
	public void consume(final String payload) {
		// Consumes on a pool thread using the payload's token field; success sends no message,
		// while failures are reported on the purchase callback.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d(LOG_TAG, "consuming products with payload=" + payload);
					JSONObject jsonObject = new JSONObject(payload);
					String token = jsonObject.getString("token");
					inAppBillingService.consumePurchase(API_VERSION_3, context.getPackageName(), token);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Exception occurred during purchase", e);
					UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPPurchaseCallback", e);
				}
			}

		});
	}

	@Override
	public boolean handleActivity(int requestCode, int resultCode, Intent data) {
		// Returns true for any result carrying PURCHASE_REQUEST_CODE, whatever its outcome, and
		// false for every other request code.
		boolean result = false;
		Log.i(LOG_TAG, "handleActivity for requestCode=" + requestCode + " resultCode=" + resultCode);
		if (requestCode == PURCHASE_REQUEST_CODE) {
			result = true;

			try {
				// A null data intent throws here and is reported as an exception error with code
				// 10000.
				String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
				String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
				JSONObject results = new JSONObject();
				results.put(STATUS, true);
				results.put(RESULT_CODE, resultCode);
				// An absent extra reads as the OK code.
				results.put(RESPONSE_CODE, data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK));
				results.put(INAPP_PURCHASE_DATA, purchaseData);
				results.put(INAPP_DATA_SIGNATURE, signature);

				// Only a RESULT_OK result is verified; canceled or failed flows are forwarded with
				// status true and their result code so Unity can tell them apart.
				if (resultCode == Activity.RESULT_OK) {
					// verify INAPP_DATA_SIGNATURE with Google Public key to
					// ensure validity
					if (verifyPurchase(publicKey, purchaseData, signature)) {
						UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPPurchaseCallback",
								results.toString());
					} else {
						// Overwrites status with false and adds error code 10004, keeping the data
						// and signature in the message.
						results.put(STATUS, false);
						results.put(ERROR_CODE, 10004);
						UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPPurchaseCallback",
								results.toString());
					}
				} else {
					UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPPurchaseCallback",
							results.toString());
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception occurred during purchase", e);
				UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPPurchaseCallback", e);
			}
		}
		return result;
	}

}
