// Stand-in for the Facebook SDK, a sign-in service that can't be reached here. No account is signed in
// on the device until signInOnDevice is called; opening the active session then succeeds at once for
// that account, and fails with an exception while nobody is signed in. New permissions are granted
// at once.
package com.facebook;

import android.app.Activity;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest
	{
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.permissions = permissions;
		}
	}

	static GraphUser signedInUser;
	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private final String accessToken = UUID.randomUUID().toString();
	private SessionState state;

	/** The device's part: signs a user in, or out with null, which also closes the active session. */
	public static void signInOnDevice(GraphUser user)
	{
		signedInUser = user;
		if (user == null && activeSession != null) {
			activeSession.close();
			activeSession = null;
		}
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		activeSession = new Session();
		activeSession.addCallback(callback);
		if (signedInUser != null) {
			activeSession.setState(SessionState.OPENED, null);
		} else {
			activeSession.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account is signed in"));
		}
		return activeSession;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void addCallback(StatusCallback callback)
	{
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback)
	{
		callbacks.remove(callback);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void close()
	{
		setState(SessionState.CLOSED, null);
	}

	private void setState(SessionState newState, Exception exception)
	{
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
