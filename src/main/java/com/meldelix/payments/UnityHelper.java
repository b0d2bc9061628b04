/*
 * Builds JSON error payloads with status false and sends them to a Unity game object method
 * through UnityPlayer.UnitySendMessage. One overload sends a given error code; the other turns a
 * Throwable into a code plus a message holding its text and stack trace.
 */
package com.meldelix.payments;

import android.os.RemoteException;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods for common Unity tasks.
 */
public class UnityHelper {

	public static void UnitySendErrorMessage(String gameObjectName, String methodName, int errorCode) {
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("status", false);
		results.put("errorCode", errorCode);
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, new JSONObject(results).toString());
	}

	public static void UnitySendErrorMessage(String gameObjectName, String methodName, Throwable e) {
		ByteArrayOutputStream stacktrace = new ByteArrayOutputStream();
		// Autoflush makes each printed stack line reach the byte buffer before it is read.
		e.printStackTrace(new PrintWriter(stacktrace, true));
		String errorMessage = "message=" + e.getMessage() + " Stacktrace=" + stacktrace.toString();

		Map<String, Object> results = new HashMap<String, Object>();
		results.put("status", false);
		results.put("errorCode", ExceptionToErrorCodeMap(e));
		results.put("errorMessage", errorMessage);
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, new JSONObject(results).toString());
	}

	/**
	 * Maps JSONException to 10002, RemoteException to 10001 and any other throwable to 10000; a
	 * NullPointerException, for example, gives 10000.
	 */
	public static int ExceptionToErrorCodeMap(Throwable e) {
		if (e instanceof JSONException) {
			return 10002;
		} else if (e instanceof RemoteException) {
			return 10001;
		} else
			return 10000;
	}
}
