/*
 * Tests MeldelixMisocial's replies to the game. Each test first calls an entry point while no user
 * is signed in and checks the failure reply. It then signs "Ann" in through login() and checks the
 * success reply. reply() idles the main looper so queued runnables and session callbacks run
 * first. It then parses the newest HandleCallbacks message and asserts that its callbackKey is
 * "key".
 */
package com.meldelix.Misocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeldelixMisocialTest
{
	private MeldelixUnityActivity activity;

	@Before
	public void setUp()
	{
		UnityPlayer.messages.clear();
		// Starts every test with no user signed in on the device; login() signs Ann in when a test
		// needs a session.
		Session.signInOnDevice(null);
		activity = Robolectric.setupActivity(MeldelixUnityActivity.class);
	}

	private JSONObject reply() throws Exception
	{
		// Without this idle the reply may still be queued, and an older message would be read.
		shadowOf(Looper.getMainLooper()).idle();
		String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertEquals("HandleCallbacks", last[1]);
		JSONObject json = new JSONObject(last[2]);
		assertEquals("key", json.getString("callbackKey"));
		return json;
	}

	private void login() throws Exception
	{
		Session.signInOnDevice(new GraphUser("1001", "Ann"));
		MeldelixMisocial._LoginToFacebook(activity, "key");
		JSONObject user = reply().getJSONObject("response");
		assertEquals("1001", user.getString("id"));
		assertEquals("Ann", user.getString("name"));
		// The reply's accessToken must equal the active session's token.
		assertEquals(Session.getActiveSession().getAccessToken(), user.getString("accessToken"));
	}

	@Test
	public void loginRepliesTheUserOrTheFailure() throws Exception
	{
		MeldelixMisocial._LoginToFacebook(activity, "key");
		// With nobody signed in, the login fails with a null message, which facebook_error replies
		// as "Facebook login failed".
		assertEquals("Facebook login failed", reply().getString("responseError"));
		login();
	}

	@Test
	public void checkSessionRepliesNoSessionOrTheGraphError() throws Exception
	{
		MeldelixMisocial.facebook_checkSession(activity, "key");
		assertTrue(reply().getString("responseError").startsWith("no current session"));

		Session.signInOnDevice(new GraphUser("1001", "Ann"));
		MeldelixMisocial._LoginToFacebook(activity, "key");
		// The session is closed before reply() idles the looper, so the reply checked is the Graph
		// error about the closed session's access token.
		Session.getActiveSession().close();
		assertTrue(reply().getString("responseError").startsWith("Error validating access token"));
	}

	@Test
	public void addPermissionsRepliesSuccessOrNoSession() throws Exception
	{
		MeldelixMisocial._AddPermissionsToFacebook(activity, "key", "publish_actions");
		assertTrue(reply().getString("responseError").startsWith("no current session"));
		login();
		MeldelixMisocial._AddPermissionsToFacebook(activity, "key", "publish_actions,user_friends");
		assertEquals("Successfully received addpermissions response from facebook",
				reply().getJSONObject("response").getString("data"));
	}

	@Test
	public void friendRequestsAreSentCancelledOrNeedASession() throws Exception
	{
		MeldelixMisocial._SendRequestToFacebookFriends(activity, "key", "11,22", "Help me", null);
		assertTrue(reply().getString("responseError").startsWith("no current session"));
		login();
		MeldelixMisocial._SendRequestToFacebookFriends(activity, "key", "11,22", "Help me", "gift");
		// The ids are compared as sets, because the order of fbids in the reply is not fixed by
		// the test.
		assertEquals(new HashSet<String>(Arrays.asList("11", "22")),
				new HashSet<String>(Arrays.asList(reply().getJSONObject("response").getString("fbids").split(","))));
		MeldelixMisocial._SendRequestToFacebookFriends(activity, "key", null, "Help me", null);
		// A null recipient list is replied as a cancelled request rather than a send.
		assertEquals("FacebookFriends request cancelled", reply().getString("responseError"));
	}
}
