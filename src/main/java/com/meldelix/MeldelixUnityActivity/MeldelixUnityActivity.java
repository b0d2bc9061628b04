package com.meldelix.MeldelixUnityActivity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// Replacement activity for the default activity the Unity JavaActivity.
// This replacement also extends the ability to include a resource array in
// strings.xml to allow for easy inclusion of automatically starting activities
// in our releases without having to modify the Java Activity contents directly.
// Example:
// <?xml version="1.0" encoding="utf-8"?>
// <resources>
//   <array name="activity_onstart_list">
//     <item>com.meldelix.ExampleMsg:showMessage:com.example.ExampleClass</item>
//   </array>
// </resources>
public class MeldelixUnityActivity extends UnityPlayerNativeActivity
{
	private static final String TAG = "MeldelixUnityActivity";

	/**
	 * Static, so registrations last beyond any one activity instance and are never removed here.
	 * Listeners are called in the order they were registered.
	 */
	private static List<Listener> listeners = new ArrayList<Listener>();

	private static final String GAME_OBJECT = "MeldelixUnityCallbacks";
	private static final String GAME_METHOD_PUSHNOTIFICATION = "ReceivePushNotification";
	private static final String GAME_METHOD_LOCALNOTIFICATION = "ReceiveLocalNotification";

	public static final String GCM_KEY_FOR_IDENTIFICATION  = "gcm";
	private static final String USER_INFO = "userInfo";

	public interface Listener
	{
		void onNotify(int requestCode, int resultCode, Intent data, MeldelixUnityActivity activity);
	}

	/**
	 * There is no duplicate check, so a listener registered twice is notified twice for each
	 * result.
	 */
	public static void registerListener(Listener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Each listener has its own try, so a listener that throws does not stop the remaining
	 * listeners from being notified.
	 */
	private void notifyOnActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		for (Listener listener : listeners) {
			try {
				listener.onNotify(requestCode, resultCode, data, this);
			}
			catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					Log.e(TAG, e.getMessage());
				}
				else {
					Log.e(TAG, "listener.onNotify failed");
				}
			}
		}
	}
	
	/**
	 * Applies only on API 19 and up; on older versions the system bars are left unchanged.
	 */
	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The system can clear these flags while the window lacks focus, so they are set again
		// each time focus returns.
		if (hasFocus) {
			hideSystemUi();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		hideSystemUi();

		// getIdentifier returns 0 when the app defines no array with this name, so every lifecycle
		// hook list is optional.
		int resource = getApplicationContext().getResources().getIdentifier("activity_oncreate_list", "array", getPackageName() );
		if (resource != 0) {
			String[] list = getApplicationContext().getResources().getStringArray( resource );
			MeldelixUnityUtils.invokeConfigs(this, list);
		}

		Log.d(TAG, "onCreate called!");
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// This runs on every start, not just the first, so the listed methods must tolerate being
		// called repeatedly.
		int resource = getApplicationContext().getResources().getIdentifier("activity_onstart_list", "array", getPackageName() );
		if (resource != 0) {
			String[] list = getApplicationContext().getResources().getStringArray( resource );
			MeldelixUnityUtils.invokeConfigs(this, list);
		}

		// getIntent returns the intent most recently passed to setIntent, so a deep link received
		// in onNewIntent is stored again on each later start.
		sendLaunchData(getIntent());	
	}

	@Override
	public void onStop()
	{
		super.onStop();

		int resource = getApplicationContext().getResources().getIdentifier("activity_onstop_list", "array", getPackageName() );
		if (resource != 0) {
			String[] list = getApplicationContext().getResources().getStringArray( resource );
			MeldelixUnityUtils.invokeConfigs(this, list);
		}
	}

	/**
	 * This method does nothing, will prevent Android from acting on the back
	 * button.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Exceptions from super or from listeners are logged and swallowed, so a failing result
	 * handler cannot crash the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try {
			super.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, "onCreate onActivityResult invoked requestCode "+requestCode+ " resultCode "+resultCode);
			notifyOnActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e) {
			if (e != null && e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
			}
			else {
				Log.e(TAG, "onCreate onActivityResult failed");
			}
		}
	}

	/**
	 * This method is invoked while the app is backgrounded, when app is sleeping.
	 * The intent contains all the extra info that can be used.
	 */
	public void onNewIntent(Intent intent) {
		
		try
		{
			Log.d(TAG, "MeldelixUnityActivity onNewIntent" );
			Bundle extras = intent.getExtras();
			Log.d(TAG, "Received extras in MeldelixUnityActivity: " + extras );
			// Replaces the stored intent so that later getIntent calls, such as the one in
			// onStart, see this intent instead of the launch intent.
			setIntent(intent);
			super.setIntent(intent);
			if (extras != null && extras.containsKey(GCM_KEY_FOR_IDENTIFICATION) ){
				Log.d(TAG, "*******MeldelixUnityActivity got a GCM" );
				// This cast throws if the extra is not a String. The catch below then skips the
				// local notification and the launch data too.
				String extraDataString =   (String)extras.get(GCM_KEY_FOR_IDENTIFICATION) ;
				UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD_PUSHNOTIFICATION, extraDataString);
			}
	
			// When an intent carries both keys, Unity receives both a push message and a local
			// notification message.
			if(extras != null && extras.containsKey(USER_INFO))
			{
				Log.d(TAG, "*******MeldelixUnityActivity got a localnotification" );
				String userInfo = extras.getString(USER_INFO);
				UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD_LOCALNOTIFICATION, userInfo);
			}

			sendLaunchData(intent);
		}
		catch(Exception e)
		{
			Log.d(TAG, e.toString() + e.getMessage());
		}
	}
	

	/**
	 * Method to get deeplink data from intent (if its beeen invoked by deeplink)
	 * This deeplink data is stored in player pref.
  	 * @param intent
  	 */

	 public void sendLaunchData( Intent intent ) {
		 if ( intent != null && intent.getData() != null ){
			Log.d(TAG, "*******MeldelixUnityActivity getData is valid and store in player preference" );

			Uri data = intent.getData();
			// The data goes to a preferences file named after the package. commit writes
			// synchronously, and each new link overwrites the previous one.
			SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
	
			// Store launch data in player preference.
			editor.putString("ReceiveLaunchData", data.toString());
			editor.commit();
		}
	}
/**
 * Every trim level, however mild, is reported to Unity as low memory.
 */
@Override
public void onTrimMemory (int level) {

	// Forward to onLowMemory so Unity is notified.
	onLowMemory();
}

/**
* Updates Unity with the current memory state
*/
@Override
public void onLowMemory() {
    sendLowMemoryToUnity();
}


	public void sendLowMemoryToUnity() {
		UnityPlayer.UnitySendMessage("GameManager", "appDidReceiveMemoryWarning","low memory");
	}

	/**
	 * Method is invoked when the user responds to a permissions request that was invoked using requestPermissions
	 * @param requestCode : this is to map the response to the request made
	 * @param permissions : the list of permissions that was requested from the user
	 * @param grantResults : the grant results for each of the permissions mapped to the indices in the array
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult");
		
		try {
			// Both arrays keep their order, so index i in permissions matches index i in
			// grantResults.
			JSONArray jsonPermissions = new JSONArray(permissions);
			JSONArray jsonGrantResults = new JSONArray(grantResults);
			
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("requestCode", requestCode);
			dataMap.put("permissions", jsonPermissions);
			dataMap.put("grantResults", jsonGrantResults);
			
			// The result looks like
			// {"requestCode":1,"permissions":["android.permission.CAMERA"],"grantResults":[0]},
			// though HashMap does not fix the key order.
			String dataMapString = new JSONObject(dataMap).toString();
		    UnityPlayer.UnitySendMessage("MeldelixPermissionsObject", "OnRequestPermissionsResult", dataMapString);
		}
		catch (Exception e) {
			Log.e(TAG, "Exception occurred during onRequestPermissionsResult", e);
			// An empty string marks a failure, and it is always sent so the Unity side still gets
			// a reply to its request.
			UnityPlayer.UnitySendMessage("MeldelixPermissionsObject", "OnRequestPermissionsResult", "");
		}
	}
}
