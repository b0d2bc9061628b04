// Stand-in for the Unity engine's player, which can't be had here. Each message to the game is
// printed as "-> object.method: text" and kept, in order, in messages; billing sends from worker
// threads, so the list is synchronized.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;

	/** Each entry is {gameObject, method, message}. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		System.out.println("-> " + gameObject + "." + method + ": " + message);
		messages.add(new String[] { gameObject, method, message });
	}
}
