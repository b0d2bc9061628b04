/*
 * Tests the Fuse ad service and its interstitial adapters. Each test starts the factory's service,
 * a DefaultFuseService, on a fresh activity. adapter() builds an adapter from a LineItem, a
 * delegate that records every event into events, and a map that holds the service under "fuse".
 * The tests then assert the events as an ordered list of strings.
 */
package com.meldelix.fuseintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fusepowered.FuseSDK;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapterType;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuseIntegrationTest
{
	private final List<String> events = new ArrayList<String>();
	private final CreativeAdapterDelegate delegate = new CreativeAdapterDelegate() {
		public void onLoadedAd(CreativeAdapter adapter) { events.add("loaded"); }
		public void onDisplayedDirectAd(CreativeAdapter adapter) { events.add("displayed"); }
		public void onDirectAdClosed(CreativeAdapter adapter) { events.add("closed"); }
		public void onFailedToLoadAd(CreativeAdapter adapter, String message) { events.add(message); }
		public void onFailedToDisplayDirectAd(CreativeAdapter adapter) { events.add("not displayed"); }
		public void onIncentivizedAdCredit() { events.add("credit"); }
	};
	private Activity activity;
	private AdService service;

	@Before
	public void start()
	{
		activity = Robolectric.setupActivity(MeldelixUnityActivity.class);
		service = new FuseServiceFactory().instantiate(null);
		// No delegate is given. The service's session starts only when the main looper is idled,
		// as the first test shows.
		service.start(activity, null);
	}

	private CreativeAdapter adapter(String adUnitId)
	{
		HashMap<String, AdService> services = new HashMap<String, AdService>();
		services.put("fuse", service);
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("CreativeAdapterFactoryAd", new LineItem(adUnitId));
		extras.put("CreativeAdapterFactoryDelegate", delegate);
		extras.put("CreativeAdapterFactoryAdServiceMap", services);
		return FuseCreativeAdapterFactory.instantiate(CreativeAdapterType.CreativeInterstitialAdapter, extras);
	}

	@Test
	public void serviceLoadsOnceItsSessionStartsAndDropsEventsAfterDestroy()
	{
		// The first load comes before the idle and fails. The second load, after the idle, gives
		// "loaded". After destroy, the third load, the SDK preload and adWillClose add no events.
		CreativeAdapter adapter = adapter("zone");
		adapter.loadAd(activity);
		shadowOf(Looper.getMainLooper()).idle();
		adapter.loadAd(activity);
		service.destroy();
		adapter.loadAd(activity);
		FuseSDK.preloadAdForZoneID("zone");
		((DefaultFuseService) service).adWillClose();
		assertEquals("[ERROR: Fuse Ad failed to load, loaded]", events.toString());
	}

	@Test
	public void adapterValidatesItsAdUnitId()
	{
		// An empty ad unit id fails validation; a null errorMessage means the ad is valid.
		assertEquals("ERROR: Fuse Ad Unit ID is missing!", adapter("").validateAd().errorMessage);
		assertNull(adapter("zone").validateAd().errorMessage);
	}

	@Test
	public void showDisplaysCreditsAndClosesOrFails()
	{
		// Idling first starts the session, so the load that follows succeeds.
		shadowOf(Looper.getMainLooper()).idle();
		CreativeAdapter adapter = adapter("zone");
		adapter.loadAd(activity);
		adapter.showDirectAd();
		adapter("other").showDirectAd();
		// Load gives "loaded", and show gives displayed, credit and closed. The adapter for
		// "other" was never loaded, so its show fails.
		assertEquals("[loaded, displayed, credit, closed, not displayed]", events.toString());
	}

	@Test
	public void destroyedAdapterIsUnhooked()
	{
		shadowOf(Looper.getMainLooper()).idle();
		CreativeAdapter older = adapter("zone");
		CreativeAdapter adapter = adapter("zone");
		// Destroying an older adapter for the same zone leaves the newer one hooked up. Once the
		// newer one is destroyed, its show and the SDK preload add nothing, so only its load event
		// remains.
		older.destroyAd();
		adapter.loadAd(activity);
		adapter.destroyAd();
		adapter.showDirectAd();
		FuseSDK.preloadAdForZoneID("zone");
		assertEquals("[loaded]", events.toString());
	}
}
