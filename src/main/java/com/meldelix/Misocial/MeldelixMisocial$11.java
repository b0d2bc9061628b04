/*
 * Shows a Facebook requests dialog for the active session and reports how it ends to Unity as JSON
 * tagged with callbackKey. run first starts the reply map. With an opened session it builds dialog
 * parameters from to, message and data, then shows the dialog. The completion listener fills in
 * either responseError or response and sends the reply. Without an opened session an error reply
 * is sent at once and no dialog is shown. In the dialog path the reply is sent only when the
 * listener's onComplete runs.
 */
package com.meldelix.Misocial;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

class MeldelixMisocial$11
		implements Runnable
{
	private final Activity activity;
	private final String callbackKey;
	private final String message;
	private final String to;
	private final String data;

	MeldelixMisocial$11(String callbackKeyParam, String toParam, String messageParam, String dataParam, Activity activityParam)
	{
		this.callbackKey = callbackKeyParam;
		this.to = toParam;
		this.message = messageParam;
		this.data = dataParam;
		this.activity = activityParam;
	}

	public void run()
	{
		Log.d("MeldelixMisocial", "**********_SendRequestToFacebookFriends called!");
		Session activeSession = Session.getActiveSession();

		// Declared final so the completion listener can fill it later. callbackKey is put in first
		// so the error reply and the success reply both carry it.
		final Map<String, Object> responseDictionary = new HashMap<String, Object>();
		responseDictionary.put("callbackKey", callbackKey);
		if(activeSession != null && activeSession.isOpened()) {
			Bundle params = new Bundle();

			// to and data are optional and left out when null, while message is always put, even
			// as null.
			if (to != null) {
				params.putString("to", to);
			}

			params.putString("message", message);
			if (data != null) {
				params.putString("data", data);
			}
			params.putString("frictionless", "1");


			WebDialog fbinviteDialog = new WebDialog.RequestsDialogBuilder(activity,
					activeSession,
					params)
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {

							Log.d("MeldelixMisocial", "**********_SendRequestToFacebookFriends request completed!");
							// A FacebookOperationCanceledException is reported as a cancellation,
							// and every other FacebookException is reported as a network error.
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									responseDictionary.put("responseError", "FacebookFriends request cancelled");
								} else {
									responseDictionary.put("responseError", "Network error on FacebookFriends request");
								}
								Log.d("MeldelixMisocial", "**********_SendRequestToFacebookFriends request completed but error found!");
							} else {
								Log.d("MeldelixMisocial", "**********_SendRequestToFacebookFriends request completed and no error!");
								String requestId = values.getString("request");
								// A completion with no "request" id and no error is reported with
								// the same cancellation message as an explicit cancel.
								if (requestId != null) {
									Map<String, String> responseData = new HashMap<String, String>();
									responseData.put("data", "Facebook invite request sent");
									// Collect the recipient ids ("to..." keys) from the values bundle
									try {
										StringBuilder fbids = new StringBuilder();
										// Joins the values of every key starting with "to" using
										// commas. For example, keys request, to[0]=111 and
										// to[1]=222 give "111,222", in the order the bundle
										// iterates its keys.
										for (String key : values.keySet()) {
											if (key.startsWith("to")) {
												if (fbids.length() > 0) {
													fbids.append(",");
												}
												fbids.append(values.getString(key));
											}
										}
										if (fbids != null && fbids.length() > 0)
											responseData.put("fbids", fbids.toString());
									} catch (Exception e) {
										Log.e("MeldelixMisocial", "_SendRequestToFacebookFriends get friends list error");
										Log.e("MeldelixMisocial", e.getMessage());
									}
									responseDictionary.put("response", responseData);
								} else {
									Log.d("MeldelixMisocial", "**********_SendRequestToFacebookFriends request completed but no requestId!");
									responseDictionary.put("responseError", "FacebookFriends request cancelled");
								}
							}
							// Reached on every completion path, so each finished dialog sends
							// exactly one reply.
							java.lang.reflect.Type responseType = new TypeToken<HashMap<String, Object>>() {
							}.getType();
							String responseString = new Gson().toJson(responseDictionary, responseType);
							UnityPlayer.UnitySendMessage("MeldelixUnityCallbacks", "HandleCallbacks", responseString);
						}
					}).build();
			fbinviteDialog.show();
		}else{
			// Covers both a null session and one that exists but is not opened.
			responseDictionary.put("responseError", "no current session found while trying to send a FacebookFriends request");
			java.lang.reflect.Type responseType = new TypeToken<HashMap<String, Object>>() {}.getType();
			String responseString = (new Gson()).toJson(responseDictionary, responseType);
			UnityPlayer.UnitySendMessage("MeldelixUnityCallbacks", "HandleCallbacks", responseString);
		}
	}
}
