/*
 * Connects a Unity game to the Amazon in-app purchasing SDK. Unity calls the BillingService
 * methods with JSON string payloads, and each method parses its payload and starts an asynchronous
 * PurchasingService request. If the payload is malformed, the call is only logged. Responses
 * arrive later on the inner listener registered in bindService. The listener turns products and
 * receipts into JSON and sends them back to the named Unity game object through UnitySendMessage
 * callbacks. bindService has to run first so that responses reach that listener.
 */
package com.meldelix.payments;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonBillingService implements BillingService {
	private static final String LOG_TAG = "Unity";
	
	/**
	 * Name of the Unity game object that receives every callback message sent from this class.
	 */
	private String gameObjectName;
	/**
	 * Taken from Unity's current activity at construction and used only to register the listener.
	 */
	private Context context;
	private PurchasingListener purchasingListener;
	
	public AmazonBillingService(final String name) {
		gameObjectName = name;
		context = UnityPlayer.currentActivity;
		
		purchasingListener = new PurchasingListenerImpl();
	}
	
	/**
	 * Always returns false because this billing flow never consumes activity results.
	 */
	public boolean handleActivity(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean bindService() {
		// Every product, purchase and user-data response from the store is delivered to this
		// listener.
		PurchasingService.registerListener(context, purchasingListener);
        
        Log.d(LOG_TAG, "Amazon IS_SANDBOX_MODE=" + PurchasingService.IS_SANDBOX_MODE);
		try {			
			JSONObject results = new JSONObject();
            // The initialization callback carries only the sandbox flag, and the method returns
            // true whether or not building this JSON succeeded.
            results.put("sandbox_mode", PurchasingService.IS_SANDBOX_MODE);
            
            UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPInitializationCallback", results.toString());
		} catch (JSONException jsone) {
			Log.e(LOG_TAG, "An error occurred when parsing payload", jsone);
		}
        
		return true;
	}

	@Override
	public void unbindService() {
		
	}

	@Override
	public void getItemSkus(String payload) {
        try {        	
            // A set drops duplicate ids, so a payload of ["a","b","a"] requests data for just "a"
            // and "b".
            HashSet<String> productIdsSet = new HashSet<String>();
        	
            JSONArray json = new JSONArray(payload);
          
            for (int i = 0; i < json.length(); i++) {
            	productIdsSet.add(json.getString(i));
            }
            
            // Nothing is returned here; the products reach Unity later through
            // onProductDataResponse.
            PurchasingService.getProductData(productIdsSet);
        } catch (JSONException jsone) {
            // On a parse failure no callback is sent, so the game gets no OnIAPGetProductsCallback
            // for this request.
            Log.e(LOG_TAG, "An error occurred when parsing payload. Payload=" + payload);
        }
	}

	@Override
	public void purchase(String payload) {
        try {        	
            JSONObject json = new JSONObject(payload);
            String productId = json.getString("product_id");
            
            // The outcome arrives in onPurchaseResponse, which reports to OnIAPPurchaseCallback.
            PurchasingService.purchase(productId);
        } catch (JSONException jsone) {
            Log.e(LOG_TAG, "An error occurred when parsing payload. Payload=" + payload);
        }
	}

	@Override
	public void getPurchases(String payload) {
        try {        	
            JSONObject json = new JSONObject(payload);
            // getBoolean throws JSONException when "reset" is absent or is not a boolean, which
            // skips the request.
            boolean reset = json.getBoolean("reset");
            
            // Receipts come back in onPurchaseUpdatesResponse, and each one is reported as its own
            // purchase callback.
            PurchasingService.getPurchaseUpdates(reset);
        } catch (JSONException jsone) {
            Log.e(LOG_TAG, "An error occurred when parsing payload. Payload=" + payload);
        }	
	}

	@Override
	public void consume(String payload) {
        try {                	
            JSONObject json = new JSONObject(payload);
            String receiptId = json.getString("receipt_id");
            // valueOf needs the exact enum constant name, and an unmatched name throws
            // IllegalArgumentException, which is not a JSONException and so propagates out of this
            // method.
            FulfillmentResult fulfillmentResult = FulfillmentResult.valueOf(json.getString("fulfillment_result"));

            PurchasingService.notifyFulfillment(receiptId, fulfillmentResult);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "An error occurred when parsing payload. payload=" + payload);
        }
	}
	
	public class PurchasingListenerImpl implements PurchasingListener {
							
		public PurchasingListenerImpl() {
			
		}
		
		@Override
		public void onUserDataResponse(UserDataResponse userDataResponse) {
			UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
			
			// Only SUCCESSFUL is handled, so any other status produces neither a log line nor a
			// message to Unity.
			switch(status) {
				case SUCCESSFUL:
	                String userId = userDataResponse.getUserData().getUserId();
	                String marketplace = userDataResponse.getUserData().getMarketplace();
	                
	                Log.i(LOG_TAG, "UserDataResponse with userId=" + userId + " marketplace=" + marketplace);
	            break;
			}
		}

		@Override
		public void onProductDataResponse(ProductDataResponse productDataResponse) {
			ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
			
			switch (status) {
			case SUCCESSFUL:
	            // Unavailable SKUs are logged but left out of the product list sent to Unity.
	            for(String s : productDataResponse.getUnavailableSkus()){
	                Log.v(LOG_TAG, "Unavailable SKU:" + s);
	            }
				
	            try {					
	            	JSONArray jsonProductsArray = new JSONArray();
	                
		            Map<String, Product> products = productDataResponse.getProductData();
		            
		            // One JSON object is built for each product the store returned, keyed by SKU,
		            // so the array holds only available products.
		            for (Iterator<String> itr = products.keySet().iterator();itr.hasNext();) {
		                String key = itr.next();
		                Product product = products.get(key);
		                
		                JSONObject jsonObject = new JSONObject();
		                jsonObject.put("title", product.getTitle());
		                jsonObject.put("description", product.getDescription());
		                jsonObject.put("price", product.getPrice());
		                jsonObject.put("product_id", product.getSku());
		                jsonObject.put("sm_icon_url", product.getSmallIconUrl());
		                jsonObject.put("product_type", product.getProductType());
		                	               
		                jsonProductsArray.put(jsonObject);
		            }
		            
		            JSONObject results = new JSONObject();
		            results.put("status", true);
		            results.put("products", jsonProductsArray);
		            UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPGetProductsCallback", results.toString());				
				} catch (JSONException jsone) {					
					// Code 10002 is sent when building the JSON fails, while store-side failures
					// below send 10001 on the same callback.
					UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPGetProductsCallback", 10002);
				}
			break;
            
			case FAILED:
			case NOT_SUPPORTED:
	            Log.v(LOG_TAG, "onProductDataResponse failed");
	            UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPGetProductsCallback", 10001);
			break;
			}
	        
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
			PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
			
			// A purchase produces exactly one receipt message through processReceipt, or one error
			// message on failure.
			switch(status) {
			case SUCCESSFUL:
	            processReceipt(purchaseResponse.getReceipt(), purchaseResponse.getRequestId(), purchaseResponse.getUserData());
			break;     
			case FAILED:
			case NOT_SUPPORTED:
	            Log.v(LOG_TAG, "onPurchaseResponse failed");
	            UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPPurchaseCallback", 10001);
			break;
			}
	        
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
			PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
			
			switch(status) {
			case SUCCESSFUL:
	            List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();
	            
	            // An empty receipt list sends nothing to Unity, so the game receives no callback
	            // at all.
	            for (Receipt receipt : receipts) {
	                processReceipt(receipt, purchaseUpdatesResponse.getRequestId(), purchaseUpdatesResponse.getUserData());
	            }
			break;      
			// A failed updates query is reported on OnIAPPurchaseCallback with code 10001, the
			// same message a failed single purchase sends.
			case FAILED:
			case NOT_SUPPORTED:
	            Log.v(LOG_TAG, "onPurchaseResponse failed");
	            UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPPurchaseCallback", 10001);
			break;
			}
	        
		}

		
		/**
		 * Shared by single purchases and purchase-update queries, and it sends one success message
		 * per receipt.
		 */
		private void processReceipt(Receipt receipt, RequestId requestId, UserData userData) {
            try {
	            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	            // The 'Z' suffix marks the timestamp as UTC
	            df.setTimeZone(TimeZone.getTimeZone("UTC"));
	            JSONObject results = new JSONObject();
	            results.put("status", true);
	            results.put("receipt_id", receipt.getReceiptId());
	            results.put("product_id", receipt.getSku());
	            results.put("product_type", receipt.getProductType());
	            // Fields are zero-padded and on a 24-hour clock, so a purchase at 9:05:03 in the
	            // afternoon UTC ends in "T21:05:03Z".
	            results.put("purchase_date", df.format(receipt.getPurchaseDate()));
	            // The request id lets the game match this receipt to the request that produced it,
	            // including each receipt from one updates query.
	            results.put("request_id", requestId.toString());
	            results.put("user_id", userData.getUserId());
	            results.put("market_place", userData.getMarketplace());
	            
	            UnityPlayer.UnitySendMessage(gameObjectName, "OnIAPPurchaseCallback", results.toString());	                                
            } catch (JSONException jsone) {
            	// Any JSON failure replaces the whole receipt message with error code 10002, so no
            	// partial receipt data reaches Unity.
            	UnityHelper.UnitySendErrorMessage(gameObjectName, "OnIAPPurchaseCallback", 10002);
            }
        }
	}
}
