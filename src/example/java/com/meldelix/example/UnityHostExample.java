package com.meldelix.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.meldelix.SVMECO.SVMECOManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: Robolectric hosts the app as Android would, and this plays Unity's part.
 * Each message to the game is printed by the UnityPlayer stand-in as "-> object.method: text".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ComponentName component = launch.getComponent();
		System.out.println("Launching " + component.getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(component.getClassName()).asSubclass(Activity.class), launch).setup();
		Activity activity = controller.get();

		System.out.println("Deep link, push and local notification");
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cityville://gift?id=42")));
		System.out.println("ReceiveLaunchData = " + activity.getSharedPreferences(app.getPackageName(), 0).getString("ReceiveLaunchData", null));
		controller.newIntent(new Intent().putExtra("gcm", "{\"alert\":\"Your crops are ready\"}"));
		controller.newIntent(new Intent().putExtra("userInfo", "{\"reminder\":\"harvest\"}"));

		System.out.println("Trim memory and a permission result");
		activity.onTrimMemory(Application.TRIM_MEMORY_RUNNING_LOW);
		activity.onRequestPermissionsResult(1, new String[] { "android.permission.CAMERA" }, new int[] { 0 });

		System.out.println("Economy");
		SVMECOManager._RegisterAmazonOrGooglePlay(activity, "store-1");
		SVMECOManager._RegisterListeners(activity, "listeners-1");
		Intent request = new Intent("com.meldelix.example.STORE");
		activity.startActivityForResult(request, 7);
		Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
	}
}
