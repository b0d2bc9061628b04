// Stand-in for the Fuse SDK, an ad service that can't be had here. A session starts on the
// main thread after startSession returns (sessionStartReceived), or fails without an app ID. A zone
// preloads while the session is started; showing a preloaded zone shows it, credits its reward and
// closes it, and any other zone fails to display. Answers go to the session's listener until it is
// removed.
package com.fusepowered;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FuseSDK
{
	private static FuseSDKListener listener;
	private static boolean sessionStarted;
	private static int impressions;
	private static final Set<String> preloadedZones = new HashSet<String>();

	public static void startSession(final String appId, Activity activity, final FuseSDKListener sessionListener, HashMap<String, String> options)
	{
		listener = sessionListener;
		sessionStarted = false;
		preloadedZones.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				if (listener != sessionListener) {
					return;
				}
				if (appId == null || appId.length() == 0) {
					listener.sessionLoginError(FuseError.REQUEST_FAILED);
				} else {
					sessionStarted = true;
					listener.sessionStartReceived();
				}
			}
		});
	}

	public static void removeListener()
	{
		listener = null;
	}

	public static void preloadAdForZoneID(String zoneId)
	{
		if (listener == null) {
			return;
		}
		if (sessionStarted) {
			preloadedZones.add(zoneId);
			listener.adAvailabilityResponse(true, FuseError.NONE.getErrorCode());
		} else {
			listener.adAvailabilityResponse(false, FuseError.NOT_CONNECTED.getErrorCode());
		}
	}

	public static void showAdForZoneID(String zoneId, HashMap<String, String> options)
	{
		if (listener == null) {
			return;
		}
		if (preloadedZones.remove(zoneId)) {
			listener.adDidShow(++impressions, 0);
			listener.rewardedAdCompleteWithObject(new RewardedInfo());
			listener.adWillClose();
		} else {
			listener.adFailedToDisplay();
		}
	}
}
