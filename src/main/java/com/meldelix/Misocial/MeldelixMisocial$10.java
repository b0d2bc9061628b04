/*
 * A UI-thread Runnable built from the activity, callback key and permission list passed to
 * _AddPermissionsToFacebook. It starts a reply map that holds callbackKey. When a session is open,
 * that map goes to a MeldelixMisocial$10$2 session callback. Otherwise the map gets a
 * responseError and is sent at once as JSON to MeldelixUnityCallbacks.HandleCallbacks.
 */
package com.meldelix.Misocial;

import android.app.Activity;
import android.util.Log;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests new publish permissions on the open active session; MeldelixMisocial$10$2 replies.
 */
class MeldelixMisocial$10
		implements Runnable
{
	private final Activity activity;
	private final String callbackKey;
	private final String permissions;

	MeldelixMisocial$10(Activity activityParam, String callbackKeyParam, String permissionsParam)
	{
		this.activity = activityParam;
		this.callbackKey = callbackKeyParam;
		this.permissions = permissionsParam;
	}

	public void run()
	{
		Log.d("MeldelixMisocial", "**********newPermissionsRequest called! permissions: " + permissions);
		Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", callbackKey);
		Session activeSession = Session.getActiveSession();
		if (activeSession != null && activeSession.isOpened()) {
			// The callback is added before the request so that the session change the request
			// causes reaches it.
			activeSession.addCallback(new MeldelixMisocial$10$2(this, responseDictionary));
			// permissions must not be null. For example, "publish_actions,user_friends" becomes a
			// two-entry list.
			activeSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList(permissions.split(","))));
		} else {
			responseDictionary.put("responseError", "no current session found while trying to add permissions");
			// The anonymous subclass keeps the generic type, so Gson serializes the map as
			// HashMap<String, Object>, giving for example {"callbackKey":"key","responseError":"no
			// current session ..."}.
			java.lang.reflect.Type responseType = new TypeToken<HashMap<String, Object>>() {}.getType();
			String responseString = (new Gson()).toJson(responseDictionary, responseType);
			UnityPlayer.UnitySendMessage("MeldelixUnityCallbacks", "HandleCallbacks", responseString);
		}
	}
}
