// Stand-in for the Facebook SDK, a sign-in service that can't be reached here. The requests dialog
// completes as soon as it is shown: sent, with a request id and to[0], to[1]... for the ids in "to",
// or cancelled when "to" is absent.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder
	{
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(parameters, listener);
		}
	}

	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Bundle parameters, OnCompleteListener listener)
	{
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show()
	{
		String to = parameters.getString("to");
		if (to == null) {
			listener.onComplete(null, new FacebookOperationCanceledException("User canceled the request"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("request", UUID.randomUUID().toString());
		String[] ids = to.split(",");
		for (int i = 0; i < ids.length; i++) {
			values.putString("to[" + i + "]", ids[i].trim());
		}
		listener.onComplete(values, null);
	}
}
