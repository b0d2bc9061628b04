// Stand-in for the Facebook SDK, a sign-in service that can't be reached here. The "me" request answers
// on the main thread with the account signed in on the device, or with an error once the session is
// closed.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public final class Request
{
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback)
	{
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		return new Request(session, callback);
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				if (session.isOpened()) {
					callback.onCompleted(Session.signedInUser, new Response(null));
				} else {
					callback.onCompleted(null, new Response(new FacebookRequestError("Error validating access token: the session is closed")));
				}
			}
		});
	}
}
