package com.meldelix.Misocial;

import android.app.Activity;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook calls coming in from Unity. Each entry point runs on the UI thread, and every reply goes
 * to MeldelixUnityCallbacks.HandleCallbacks as JSON tagged with the caller's callbackKey. The
 * helpers here run in MeldelixMisocial$3, $10, $11 and $12, so this class declares no anonymous
 * classes of its own.
 */
public class MeldelixMisocial
{
	protected static final String TAG = "MeldelixMisocial";

	public static void _LoginToFacebook(final Activity activity, final String callbackKey)
	{
		Log.d(TAG, "**********_LoginToFacebook called!");
		activity.runOnUiThread(new MeldelixMisocial$3(activity, callbackKey));
	}

	/**
	 * permissions is a comma-separated list, such as "publish_actions".
	 */
	public static void _AddPermissionsToFacebook(final Activity activity, final String callbackKey, final String permissions)
	{
		Log.d(TAG, "**********_AddPermissionsToFacebook called!");
		activity.runOnUiThread(new MeldelixMisocial$10(activity, callbackKey, permissions));
	}

	public static void _SendRequestToFacebookFriends(final Activity activity, final String callbackKey, final String to, final String message, final String data)
	{
		Log.d(TAG, "**********_SendRequestToFacebookFriends called! to: " + to);
		activity.runOnUiThread(new MeldelixMisocial$11(callbackKey, to, message, data, activity));
	}

	/**
	 * Asks Facebook for the signed-in user; the answer goes to MeldelixMisocial$12.
	 */
	public static void facebook_checkSession(Activity activity, String callbackKey)
	{
		Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", callbackKey);
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Request.newMeRequest(session, new MeldelixMisocial$12(responseDictionary, activity, callbackKey)).executeAsync();
		} else {
			Log.d(TAG, "**********facebook_checkSession: no open session");
			responseDictionary.put("responseError", "no current session found while checking the Facebook session");
			sendToUnity(responseDictionary);
		}
	}

	public static void update_session(Activity activity, GraphUser graphUser, Response response, String callbackKey)
	{
		Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", callbackKey);
		Map<String, String> responseData = new HashMap<String, String>();
		responseData.put("id", graphUser.getId());
		responseData.put("name", graphUser.getName());
		responseData.put("accessToken", Session.getActiveSession().getAccessToken());
		responseDictionary.put("response", responseData);
		sendToUnity(responseDictionary);
	}

	/**
	 * A null errorMessage, as from a failed login, is replied as a plain login failure.
	 */
	public static void facebook_error(Activity activity, String errorMessage, String callbackKey)
	{
		Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", callbackKey);
		responseDictionary.put("responseError", errorMessage != null ? errorMessage : "Facebook login failed");
		sendToUnity(responseDictionary);
	}

	private static void sendToUnity(Map<String, Object> responseDictionary)
	{
		java.lang.reflect.Type responseType = TypeToken.getParameterized(HashMap.class, String.class, Object.class).getType();
		String responseString = (new Gson()).toJson(responseDictionary, responseType);
		UnityPlayer.UnitySendMessage("MeldelixUnityCallbacks", "HandleCallbacks", responseString);
	}
}
