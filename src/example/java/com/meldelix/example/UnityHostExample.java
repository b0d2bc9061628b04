/*
 * Starts the app's launcher activity under Robolectric, then drives each integration in turn: deep
 * links and notifications, memory and permission callbacks, economy registration, Google Play and
 * Amazon billing, Facebook, and Fuse ads. A printed heading comes before each stage. Every stage
 * shares the one Activity and the Application's package manager. Google Play billing needs its
 * bind intent resolved, and a service registered for it, before bindService. After that the main
 * looper must be idled so the connection lands before any request. Fuse adapters find the started
 * service through a map keyed "fuse".
 */
package com.meldelix.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.android.vending.billing.PlayStoreBillingService;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import com.meldelix.Misocial.MeldelixMisocial;
import com.meldelix.SVMECO.SVMECOManager;
import com.meldelix.fuseintegration.FuseCreativeAdapterFactory;
import com.meldelix.fuseintegration.FuseServiceFactory;
import com.meldelix.payments.AmazonBillingService;
import com.meldelix.payments.GooglePlayBillingService;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapterType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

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
		// The launcher activity is resolved from the manifest, so the example starts whatever
		// activity the app declares; if none is declared, launch is null and getComponent throws a
		// NullPointerException.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ComponentName component = launch.getComponent();
		System.out.println("Launching " + component.getClassName());
		// setup() carries the activity through create, start and resume, so its launch handling
		// has already run before any call below.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(component.getClassName()).asSubclass(Activity.class), launch).setup();
		Activity activity = controller.get();

		System.out.println("Deep link, push and local notification");
		// newIntent delivers the intent through onNewIntent, as a running activity would receive
		// it. The next line reads what was stored under ReceiveLaunchData in the private
		// preferences named after the package.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("meldelix://gift?id=42")));
		System.out.println("ReceiveLaunchData = " + activity.getSharedPreferences(app.getPackageName(), 0).getString("ReceiveLaunchData", null));
		// Per MeldelixUnityActivityTest, a String "gcm" extra reaches the game as
		// ReceivePushNotification and a "userInfo" extra as ReceiveLocalNotification.
		controller.newIntent(new Intent().putExtra("gcm", "{\"alert\":\"Your crops are ready\"}"));
		controller.newIntent(new Intent().putExtra("userInfo", "{\"reminder\":\"harvest\"}"));

		System.out.println("Trim memory and a permission result");
		activity.onTrimMemory(Application.TRIM_MEMORY_RUNNING_LOW);
		// A grant result of 0 is PackageManager.PERMISSION_GRANTED.
		activity.onRequestPermissionsResult(1, new String[] { "android.permission.CAMERA" }, new int[] { 0 });

		System.out.println("Economy");
		SVMECOManager._RegisterAmazonOrGooglePlay(activity, "store-1");
		SVMECOManager._RegisterListeners(activity, "listeners-1");
		Intent request = new Intent("com.meldelix.example.STORE");
		// The request must be started before receiveResult, because Robolectric matches the result
		// to this recorded intent and request code 7; the listeners registered just above then
		// receive it.
		activity.startActivityForResult(request, 7);
		Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());

		System.out.println("Google Play billing");
		PlayStoreBillingService playStore = new PlayStoreBillingService();
		StringBuilder skus = new StringBuilder("[");
		// Registers coins_1 to coins_20. For example, i = 3 gives price "$3.99" and title "300
		// coins". The SKU list gets a comma before every entry except the first.
		for (int i = 1; i <= 20; i++) {
			playStore.addProduct("coins_" + i, "$" + i + ".99", i * 100 + " coins");
			skus.append(i > 1 ? "," : "").append("\"coins_").append(i).append('"');
		}
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		// Both registrations are needed: without the resolve info bindService finds no service,
		// and without the mapping it has nothing to connect to.
		Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), playStore);
		GooglePlayBillingService googlePlay = new GooglePlayBillingService("GooglePlayIAP", "");
		googlePlay.bindService();
		// Runs the posted service connection, so playStore is bound before the first request.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Closes the array as ["coins_1",...,"coins_20","unknown"], adding a SKU that has no
		// product.
		googlePlay.getItemSkus(skus.append(",\"unknown\"]").toString());
		// The SKU answer arrives from a worker thread, so the example waits for exactly one new
		// message before continuing.
		awaitMessages(1);
		System.out.println("Owned purchases (none: nothing was paid for)");
		googlePlay.getPurchases(null);
		googlePlay.purchase("{\"product_id\":\"coins_1\",\"developer_payload\":\"order-1\"}");
		googlePlay.unbindService();

		System.out.println("Amazon billing");
		// Products must be registered before the lookup below; "unknown" in that lookup has no
		// product.
		PurchasingService.addProduct(new Product("gems_10", ProductType.CONSUMABLE, "10 gems", "A pouch of gems", "$0.99", "gems_10.png"));
		PurchasingService.addProduct(new Product("farm_pass", ProductType.ENTITLED, "Farm pass", "Opens the far fields", "$4.99", "farm_pass.png"));
		AmazonBillingService amazon = new AmazonBillingService("AmazonIAP");
		amazon.bindService();
		amazon.getItemSkus("[\"gems_10\",\"farm_pass\",\"unknown\"]");
		amazon.purchase("{\"product_id\":\"gems_10\"}");
		System.out.println("Purchase updates (none: nothing was paid for)");
		amazon.getPurchases("{\"reset\":true}");

		System.out.println("Facebook (the device has Ann signed in)");
		// Signing Ann in first gives the login below a user; the idle that follows runs the queued
		// session callbacks that send the reply.
		Session.signInOnDevice(new GraphUser("1001", "Ann"));
		MeldelixMisocial._LoginToFacebook(activity, "login-1");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		MeldelixMisocial._AddPermissionsToFacebook(activity, "permissions-1", "publish_actions");
		// The recipients are a comma-separated id list. Per MeldelixMisocialTest, the second call,
		// with a null list, is answered as a cancelled request.
		MeldelixMisocial._SendRequestToFacebookFriends(activity, "request-1", "2002,3003", "Help me harvest", "gift");
		MeldelixMisocial._SendRequestToFacebookFriends(activity, "request-2", null, "Help me harvest", null);

		System.out.println("Fuse ads (the mobile-ads SDK's part)");
		// The Fuse session only starts once the main looper is idled, which is why the idle
		// follows start.
		AdService fuse = new FuseServiceFactory().instantiate(null);
		fuse.start(activity, new AdsDelegate() {});
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		HashMap<String, AdService> services = new HashMap<String, AdService>();
		services.put("fuse", fuse);
		// The empty ad unit id fails validation with the missing-ID error, so only the first id is
		// loaded, shown and destroyed.
		for (String adUnitId : new String[] { "interstitial_zone_1", "" }) {
			Map<String, Object> extras = new HashMap<String, Object>();
			extras.put("CreativeAdapterFactoryAd", new LineItem(adUnitId));
			extras.put("CreativeAdapterFactoryDelegate", new PrintingAdDelegate());
			extras.put("CreativeAdapterFactoryReportService", new AdReportService() {});
			extras.put("CreativeAdapterFactoryAdServiceMap", services);
			CreativeAdapter adapter = FuseCreativeAdapterFactory.instantiate(CreativeAdapterType.CreativeInterstitialAdapter, extras);
			// A null errorMessage is the factory's sign that the ad is valid.
			String error = adapter.validateAd().errorMessage;
			System.out.println("Ad unit '" + adUnitId + "': " + (error == null ? "valid" : error));
			if (error == null) {
				adapter.loadAd(activity);
				adapter.showDirectAd();
				adapter.destroyAd();
			}
		}
		fuse.destroy();
	}

	/** The mobile-ads SDK's delegate: prints each adapter event. */
	private static class PrintingAdDelegate implements CreativeAdapterDelegate
	{
		public void onLoadedAd(CreativeAdapter adapter) { System.out.println("ad loaded"); }
		public void onDisplayedDirectAd(CreativeAdapter adapter) { System.out.println("ad displayed"); }
		public void onDirectAdClosed(CreativeAdapter adapter) { System.out.println("ad closed"); }
		public void onFailedToLoadAd(CreativeAdapter adapter, String message) { System.out.println("ad failed to load: " + message); }
		public void onFailedToDisplayDirectAd(CreativeAdapter adapter) { System.out.println("ad failed to display"); }
		public void onIncentivizedAdCredit() { System.out.println("ad reward credited"); }
	}

	/** Waits for count more messages: billing answers from worker threads. */
	private static void awaitMessages(int count) throws InterruptedException
	{
		// Counts from the current size, so only messages sent after this call count: with 3
		// messages already there and count 1, it waits for the fourth.
		int target = UnityPlayer.messages.size() + count;
		// Gives up after 500 sleeps of 10 ms, about five seconds, and returns without an error
		// even if nothing arrived.
		for (int i = 0; i < 500 && UnityPlayer.messages.size() < target; i++) {
			Thread.sleep(10);
		}
	}
}
