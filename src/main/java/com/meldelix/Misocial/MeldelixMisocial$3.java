/*
 * Runs on the UI thread for _LoginToFacebook and opens the active Facebook session from the stored
 * activity.
 */
package com.meldelix.Misocial;

import android.app.Activity;
import android.util.Log;

import com.facebook.Session;

/**
 * Opens the active session; MeldelixMisocial$3$1 then checks it or reports the failure.
 */
class MeldelixMisocial$3
		implements Runnable
{
	private final Activity activity;
	private final String callbackKey;

	MeldelixMisocial$3(Activity activityParam, String callbackKeyParam)
	{
		this.activity = activityParam;
		this.callbackKey = callbackKeyParam;
	}

	public void run()
	{
		Log.d("MeldelixMisocial", "**********openActiveSession called!");
		// true allows the login UI, and MeldelixMisocial$3$1 receives the session's status
		// callbacks.
		Session.openActiveSession(this.activity, true, new MeldelixMisocial$3$1(this, this.activity, this.callbackKey));
	}
}
