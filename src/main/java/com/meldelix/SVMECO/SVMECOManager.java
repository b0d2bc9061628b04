/*
 * Static entry points that each run on the activity's UI thread and then send Unity a JSON reply
 * with callbackKey and a response map holding one data message. _RegisterAmazonOrGooglePlay
 * registers the economy with the Amazon or Google Play store depending on the device.
 * _RegisterListeners sends activity results on to MeldelixEconomy. Both replies report success,
 * and neither method has an error reply.
 */
package com.meldelix.SVMECO;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityUtils;
import com.meldelix.economy.MeldelixEconomy;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for wrapping all calls coming in from SVMECO
 */
public class SVMECOManager {
	protected static final String TAG = "SVMECOManager";
	/**
	 * Both methods address their replies to this Unity object and method.
	 */
	private static final String UNITY_OBJECT = "MeldelixUnityCallbacks";
	private static final String UNITY_METHOD = "HandleCallbacks";

	public static void _RegisterAmazonOrGooglePlay(final Activity activity, final String callbackKey) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// register with the store matching this device
				String deviceName;
				// When isKindle is true, Amazon is registered and the reply reads "Registered for
				// Amazon in SVMECOManager". Otherwise Google Play is registered and "Google" goes
				// into that message.
				if(MeldelixUnityUtils.isKindle()) {
					// on Amazon device
					MeldelixEconomy.registerForAmazon(activity.getApplication());
					deviceName = "Amazon";
				} else {
					// on Google device
					MeldelixEconomy.registerForGooglePlay(activity.getApplication());
					deviceName = "Google";
				}

				Map<String, Object> responseDictionary = new HashMap<String, Object>();
				responseDictionary.put("callbackKey", callbackKey);
				Map<String, String> responseData = new HashMap<String, String>();
				responseData.put("data", "Registered for " + deviceName +" in SVMECOManager");
				responseDictionary.put("response", responseData);
				// The HashMap<String, Object> type token lets Gson write the nested response map
				// as a JSON object.
				java.lang.reflect.Type responseType = new TypeToken<HashMap<String, Object>>(){}.getType();
				String responseString = (new Gson()).toJson(responseDictionary, responseType);
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, responseString);
			}
		});
	}

	/**
	 * Forwards each activity result reported through MeldelixUnityActivity to MeldelixEconomy. The Unity
	 * reply is sent right after registering and confirms only the registration, not any result.
	 */
	public static void _RegisterListeners(final Activity activity, final String callbackKey) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MeldelixUnityActivity.registerListener(new MeldelixUnityActivity.Listener() {
					@Override
					public void onNotify(int requestCode, int resultCode, Intent data, MeldelixUnityActivity activityObject) {
						// Passes requestCode, resultCode and data through unchanged and ignores
						// the activity object.
						MeldelixEconomy.handleActivityResult(requestCode, resultCode, data);
					}
				});

				// Builds the same reply shape as _RegisterAmazonOrGooglePlay, with only the data
				// text changed.
				Map<String, Object> responseDictionary = new HashMap<String, Object>();
				responseDictionary.put("callbackKey", callbackKey);
				Map<String, String> responseData = new HashMap<String, String>();
				responseData.put("data", "Registered for listener notifications related to SVMECO");
				responseDictionary.put("response", responseData);
				java.lang.reflect.Type responseType = new TypeToken<HashMap<String, Object>>(){}.getType();
				String responseString = (new Gson()).toJson(responseDictionary, responseType);
				UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, responseString);
			}
		});
	}
}
