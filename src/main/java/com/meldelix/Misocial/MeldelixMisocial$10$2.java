/*
 * Reports the result of a Facebook permission request back to Unity as JSON. On an exception it
 * adds a responseError entry to the map given by the caller. When the session is open it adds a
 * response map instead. In both cases it serializes the map, removes itself from the session and
 * sends the JSON to HandleCallbacks on MeldelixUnityCallbacks. Any other state is only logged, and
 * the callback stays attached for later state changes.
 */
package com.meldelix.Misocial;

import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

class MeldelixMisocial$10$2
		implements Session.StatusCallback
{
	final MeldelixMisocial$10 owner;
	/**
	 * Comes from the constructor and is changed in place, so the reply holds whatever the caller
	 * put in it plus the entries added here.
	 */
	private final Map responseDictionary;

	MeldelixMisocial$10$2(MeldelixMisocial$10 ownerParam, Map responseDictionaryParam)
	{
		this.owner = ownerParam;
		this.responseDictionary = responseDictionaryParam;
	}

	public void call(Session session, SessionState sessionState, Exception exception)
	{
		Log.d("MeldelixMisocial", "**********newPermissionsRequest callback");
		if(exception != null) {
			if(exception.getMessage() != null) {
				Log.d("MeldelixMisocial", "**********newPermissionsRequest callback exception: " + exception.getMessage());
			} else {
				Log.d("MeldelixMisocial", "**********newPermissionsRequest callback exception: " + exception);
			}
			this.responseDictionary.put("responseError", "Received exception while requesting for addingpermissions: " + exception.getMessage());
			// Gson takes its target Type from MeldelixMisocial$10$2$1, which drives how the map is
			// written out.
			java.lang.reflect.Type responseType = (new MeldelixMisocial$10$2$1(this)).getType();
			String responseString = (new Gson()).toJson(this.responseDictionary, responseType);
			// Detaching before replying means a later state change cannot send a second reply for
			// the same request.
			session.removeCallback(this);
			UnityPlayer.UnitySendMessage("MeldelixUnityCallbacks", "HandleCallbacks", responseString);
		} else if (session.isOpened()) {
			Log.d("MeldelixMisocial", "**********newPermissionsRequest callback, Successfully received addpermissions response from facebook ");
			Map<String, String> responseData = new HashMap<String, String>();
			responseData.put("data", "Successfully received addpermissions response from facebook");
			this.responseDictionary.put("response", responseData);
			java.lang.reflect.Type responseType = (new MeldelixMisocial$10$2$2(this)).getType();
			String responseString = (new Gson()).toJson(this.responseDictionary, responseType);
			session.removeCallback(this);
			UnityPlayer.UnitySendMessage("MeldelixUnityCallbacks", "HandleCallbacks", responseString);
		} else {
			// The callback is not removed here, so a later opened or failed state can still
			// deliver the single reply.
			Log.d("MeldelixMisocial", "**********newPermissionsRequest callback else block");
		}
	}
}
