/*
 * Watches the Facebook session while the active session is being opened and routes the outcome. On
 * an exception it detaches and calls MeldelixMisocial.facebook_error. When the session opens it
 * detaches and calls facebook_checkSession, which continues the flow with the same activity and
 * callbackKey. Any other state is only logged, and the callback stays registered.
 */
package com.meldelix.Misocial;

import android.app.Activity;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

class MeldelixMisocial$3$1
		implements Session.StatusCallback
{
	final MeldelixMisocial$3 owner;
	private final Activity activity;
	private final String callbackKey;

	MeldelixMisocial$3$1(MeldelixMisocial$3 ownerParam, Activity activityParam, String callbackKeyParam)
	{
		this.owner = ownerParam;
		this.activity = activityParam;
		this.callbackKey = callbackKeyParam;
	}

	public void call(Session session, SessionState sessionState, Exception exception) {
		Log.d("MeldelixMisocial", "**********openActiveSession call called!");
		if (exception != null) {
			if (exception.getMessage() != null) {
				Log.d("MeldelixMisocial", "**********openActiveSession call called! exception received : " + exception.getMessage());
			} else {
				Log.d("MeldelixMisocial", "**********openActiveSession call called! exception received: " + exception.toString());
			}
			exception.printStackTrace();
			// Removing the callback before the follow-up call stops later state changes from
			// reaching facebook_error or facebook_checkSession a second time.
			session.removeCallback(this);
			// Passes null as the second argument, so no session or exception details are handed
			// on.
			MeldelixMisocial.facebook_error(this.activity, null, this.callbackKey);
		} else if (session.isOpened()) {
			Log.d("MeldelixMisocial", "**********openActiveSession call called! we have a session");
			session.removeCallback(this);
			MeldelixMisocial.facebook_checkSession(this.activity, this.callbackKey);
		} else {
			// Nothing is sent here. The caller gets an answer only if a later state change brings
			// an exception or an opened session.
			Log.d("MeldelixMisocial", "**********openActiveSession failed: no exception and session not available");
			if (sessionState != null) {
				Log.d("MeldelixMisocial", "openActiveSession failed: state, " + sessionState.toString() + " , " + sessionState.name());
			} else {
				Log.d("MeldelixMisocial", "openActiveSession failed: no state");
			}
		}

	}
}
