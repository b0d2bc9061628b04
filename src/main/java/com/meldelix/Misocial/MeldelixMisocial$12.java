/*
 * Handles the result of a "me" Graph request made while checking the session. On an error it adds
 * the error message to the caller's map as responseError and sends the serialized map to Unity. On
 * success it passes the user, the response and callbackKey to MeldelixMisocial.update_session,
 * which then owns the reply. The activity is kept only for that hand-off.
 */
package com.meldelix.Misocial;

import android.app.Activity;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

class MeldelixMisocial$12
		implements Request.GraphUserCallback
{
	/**
	 * Given by the caller and filled in place. Only the error path adds to it and sends it.
	 */
	private final Map responseDictionary;
	private final Activity activity;
	private final String callbackKey;

	MeldelixMisocial$12(Map responseDictionaryParam, Activity activityParam, String callbackKeyParam)
	{
		this.responseDictionary = responseDictionaryParam;
		this.activity = activityParam;
		this.callbackKey = callbackKeyParam;
	}

	public void onCompleted(GraphUser graphUser, Response response)
	{
		Log.d("MeldelixMisocial", "***************calling newMeRequest once");
		if(response.getError() != null) {
			Log.d("MeldelixMisocial", "**********calling Request.newMeRequest in facebook_checkSession and we got an error: " + response.getError().getErrorMessage());

			this.responseDictionary.put("responseError", response.getError().getErrorMessage());
			java.lang.reflect.Type responseType = (new MeldelixMisocial$12$1(this)).getType();
			String responseString = (new Gson()).toJson(this.responseDictionary, responseType);
			Log.d("MeldelixMisocial", "********** response from facebook_checkSession after error: " + responseString);
			UnityPlayer.UnitySendMessage("MeldelixUnityCallbacks", "HandleCallbacks", responseString);
		} else {
			Log.d("MeldelixMisocial", "**********calling Request.newMeRequest in facebook_checkSession and no error");
			// No reply is sent from this class on success. Unity hears back only through
			// update_session.
			MeldelixMisocial.update_session(this.activity, graphUser, response, this.callbackKey);
		}
	}
}
