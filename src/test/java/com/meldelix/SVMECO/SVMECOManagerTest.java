/*
 * Tests SVMECOManager under Robolectric. Registration is expected to choose the store from the
 * device manufacturer, and listener registration makes later activity results reach
 * MeldelixEconomy. reply() takes the newest message, asserts that its callbackKey is "key" and
 * returns its "response" object.
 */
package com.meldelix.SVMECO;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.economy.MeldelixEconomy;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SVMECOManagerTest
{
	private MeldelixUnityActivity activity;

	@Before
	public void launch()
	{
		UnityPlayer.messages.clear();
		activity = Robolectric.setupActivity(MeldelixUnityActivity.class);
	}

	private JSONObject reply() throws Exception
	{
		JSONObject json = new JSONObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
		assertEquals("key", json.getString("callbackKey"));
		return json.getJSONObject("response");
	}

	@Test
	public void registersForTheDevicesStore() throws Exception
	{
		SVMECOManager._RegisterAmazonOrGooglePlay(activity, "key");
		// The default Robolectric manufacturer is not Amazon, so the first registration chooses
		// GooglePlay. Setting the manufacturer to Amazon then switches the next registration.
		assertEquals("GooglePlay", MeldelixEconomy.store);
		assertEquals("Registered for Google in SVMECOManager", reply().getString("data"));

		ShadowBuild.setManufacturer("Amazon");
		SVMECOManager._RegisterAmazonOrGooglePlay(activity, "key");
		assertEquals("Amazon", MeldelixEconomy.store);
		assertEquals("Registered for Amazon in SVMECOManager", reply().getString("data"));
	}

	@Test
	public void laterResultsGoToTheEconomy() throws Exception
	{
		SVMECOManager._RegisterListeners(activity, "key");
		assertEquals("Registered for listener notifications related to SVMECO", reply().getString("data"));
		// Cleared after registering so that index 0 holds this result; each entry records the
		// request code and result code, here 12 and RESULT_OK.
		MeldelixEconomy.results.clear();
		Intent request = new Intent("test.STORE");
		activity.startActivityForResult(request, 12);
		Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertEquals(12, MeldelixEconomy.results.get(0)[0]);
		assertEquals(Activity.RESULT_OK, MeldelixEconomy.results.get(0)[1]);
	}
}
