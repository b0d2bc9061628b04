package com.meldelix.MeldelixUnityActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MeldelixUnityActivityTest
{
	/**
	 * Static, so methods invoked from a "class:method" string record into a list the test can
	 * read. It outlives each test instance, which is why launch clears it.
	 */
	private static final List<Object> calls = new ArrayList<Object>();

	static void ping() { calls.add("ping"); }

	static void withActivity(Activity activity) { calls.add(activity); }

	static void withString(String text) { calls.add(text); }

	private ActivityController<MeldelixUnityActivity> controller;
	private MeldelixUnityActivity activity;

	@Before
	public void launch()
	{
		UnityPlayer.messages.clear();
		calls.clear();
		controller = Robolectric.buildActivity(MeldelixUnityActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("meldelix://start"))).setup();
		activity = controller.get();
	}

	/**
	 * Each message is an array of object, method and text. This asserts the method of the newest
	 * message and returns its text; it throws if no message was sent.
	 */
	private String lastMessage(String method)
	{
		String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertEquals(method, last[1]);
		return last[2];
	}

	private String launchData()
	{
		return activity.getSharedPreferences(activity.getPackageName(), 0).getString("ReceiveLaunchData", null);
	}

	@Test
	public void launchHidesSystemUiAgainOnFocusAndIgnoresBack()
	{
		View decor = activity.getWindow().getDecorView();
		// Launch sets immersive sticky mode. Clearing the flags and then giving the window focus
		// shows that focus sets the hide-navigation flag again.
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		activity.onBackPressed();
		// Back is ignored: the activity is not finishing afterwards.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void invokeConfigsRunsEveryGoodEntryAndSkipsTheRest()
	{
		String test = MeldelixUnityActivityTest.class.getName();
		// Of these five entries, only ping and withActivity run, in that order, and withActivity
		// receives the activity. The entry with no colon, the missing class and the withString
		// entry add nothing.
		MeldelixUnityUtils.invokeConfigs(activity, new String[] { test + ":ping", "no colon",
				"com.meldelix.Missing:ping", test + ":withString:java.lang.String",
				test + ":withActivity:android.app.Activity" });
		assertEquals(2, calls.size());
		assertEquals("ping", calls.get(0));
		assertEquals(activity, calls.get(1));
	}

	@Test
	public void deepLinkIsStoredOnStartAndOnNewIntent()
	{
		// The link that launched the activity is stored at start, and a later deep link replaces
		// it.
		assertEquals("meldelix://start", launchData());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("meldelix://gift")));
		assertEquals("meldelix://gift", launchData());
	}

	@Test
	public void notificationsGoToTheGame()
	{
		controller.newIntent(new Intent().putExtra("gcm", "push"));
		assertEquals("push", lastMessage("ReceivePushNotification"));
		controller.newIntent(new Intent().putExtra("userInfo", "local"));
		assertEquals("local", lastMessage("ReceiveLocalNotification"));

		// A gcm extra that is not a String stops the intent before the deep link is stored.
		UnityPlayer.messages.clear();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("meldelix://lost")).putExtra("gcm", 5));
		assertTrue(UnityPlayer.messages.isEmpty());
		// The launch data still holds the start link, so the stop came before the deep link was
		// stored.
		assertEquals("meldelix://start", launchData());
	}

	@Test
	public void resultsReachListenersInOrderPastOneThatThrows()
	{
		final List<String> seen = new ArrayList<String>();
		// The second listener throws; the result below shows that the third still runs and that
		// registration order is kept.
		MeldelixUnityActivity.registerListener((requestCode, resultCode, data, a) -> seen.add("first " + requestCode));
		MeldelixUnityActivity.registerListener((requestCode, resultCode, data, a) -> { throw new IllegalStateException(); });
		MeldelixUnityActivity.registerListener((requestCode, resultCode, data, a) -> seen.add("third " + resultCode));
		Intent request = new Intent("test.REQUEST");
		activity.startActivityForResult(request, 9);
		Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		// RESULT_CANCELED is 0, hence "third 0"; request code 9 comes from startActivityForResult.
		assertEquals("[first 9, third 0]", seen.toString());
	}

	@Test
	public void trimMemoryWarnsTheGame()
	{
		// TRIM_MEMORY_UI_HIDDEN is enough to send the game the "low memory" warning.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertEquals("low memory", lastMessage("appDidReceiveMemoryWarning"));
	}

	@Test
	public void permissionResultIsSentAsJson() throws Exception
	{
		// -1 is PackageManager.PERMISSION_DENIED. The JSON carries requestCode, a permissions
		// array and a grantResults array in matching order.
		activity.onRequestPermissionsResult(4, new String[] { "android.permission.CAMERA" }, new int[] { -1 });
		JSONObject json = new JSONObject(lastMessage("OnRequestPermissionsResult"));
		assertEquals(4, json.getInt("requestCode"));
		assertEquals("android.permission.CAMERA", json.getJSONArray("permissions").getString(0));
		assertEquals(-1, json.getJSONArray("grantResults").getInt(0));
	}

	@Test
	public void isClassAndIsKindle()
	{
		assertTrue(MeldelixUnityUtils.isClass(activity, "com.unity3d.player.UnityPlayer"));
		assertFalse(MeldelixUnityUtils.isClass(activity, "com.meldelix.Missing"));
		assertFalse(MeldelixUnityUtils.isKindle());
		// With the manufacturer set to Amazon, isKindle turns true.
		ShadowBuild.setManufacturer("Amazon");
		assertTrue(MeldelixUnityUtils.isKindle());
	}
}
