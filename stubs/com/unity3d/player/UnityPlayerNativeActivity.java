// Stand-in for the Unity engine's activity, which can't be had here: a plain Activity that makes
// itself Unity's current activity, as the engine does, and shows no game view.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
