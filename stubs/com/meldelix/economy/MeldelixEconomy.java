// Stand-in for the maker's economy and store SDK, which is not served: it records and prints the
// store it was registered for and each activity result it is handed, and does nothing else.
package com.meldelix.economy;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeldelixEconomy
{
	public static String store;

	/** Each entry is {requestCode, resultCode}. */
	public static final List<int[]> results = Collections.synchronizedList(new ArrayList<int[]>());

	public static void registerForAmazon(Application application)
	{
		register("Amazon");
	}

	public static void registerForGooglePlay(Application application)
	{
		register("GooglePlay");
	}

	private static void register(String name)
	{
		store = name;
		System.out.println("MeldelixEconomy registered for " + name);
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("MeldelixEconomy handles result requestCode=" + requestCode + " resultCode=" + resultCode);
		results.add(new int[] { requestCode, resultCode });
	}
}
