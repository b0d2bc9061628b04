/*
 * Shows Fuse interstitials as direct ads and relays their lifecycle to the ads framework. On
 * construction it registers itself as the Fuse service's only ad delegate, so SDK callbacks from
 * DefaultFuseService land in the onXxx methods here, which pass them on to mDelegate. loadAd
 * requests an ad for the line item's vendor integration code, showDirectAd presents it, and
 * destroyAd unregisters the adapter before the base teardown.
 */
package com.meldelix.fuseintegration;

import android.app.Activity;

import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.HashMap;

public class FuseInterstitialCreativeAdapter extends BaseFuseCreativeAdapter implements FuseAdDelegate {
  private static final String LOG_TAG = FuseInterstitialCreativeAdapter.class.getSimpleName();

  /**
   * Set true when showDirectAd starts a display and reset to false on dismissal or a failed
   * display.
   */
  private boolean mIsPresenting = false;

  FuseInterstitialCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService service, HashMap<String, AdService> adServicesMap) {
    super(ad, delegate, service, adServicesMap);

    // Registering replaces whatever adapter was the service's delegate before, so callbacks for an
    // earlier adapter's ad now arrive here.
    if (mFuseService != null) {
      mFuseService.setFuseAdDelegate(this);
    }
  }

  @Override
  public void loadAd(Activity callingActivity) {
    mFuseService.loadFuseAd(mContent.getVic());
  }

  @Override
  public void destroyAd() {
    if (mFuseService != null && mFuseService.getFuseAdDelegate() == this) {
      // The adapter unhooks itself, unless a newer adapter has taken its place, before the base
      // destroy clears mFuseService.
      mFuseService.setFuseAdDelegate(null);
    }

    super.destroyAd();
  }

  @Override
  public void showAd(AdContainer adContainer) {
  }

  @Override
  public void showDirectAd() {
    // Without a Fuse service nothing is shown and mIsPresenting stays false.
    if (mFuseService != null) {
      mIsPresenting = true;
      mFuseService.showFuseAd(mContent.getVic());
    }
  }

  public void onLoadedAd() {
    mDelegate.onLoadedAd(this);
  }

  public void onDisplayedAd() {
    mDelegate.onDisplayedDirectAd(this);
  }

  public void onDismissedAd() {
    // The framework is told the ad closed before the presenting flag is cleared.
    mDelegate.onDirectAdClosed(this);
    mIsPresenting = false;
  }

  public void onFailedToLoadAd() {
    mDelegate.onFailedToLoadAd(this, "ERROR: Fuse Ad failed to load");
  }

  public void onFailedToDisplayAd() {
    mDelegate.onFailedToDisplayDirectAd(this);
    mIsPresenting = false;
  }

  /**
   * Reports the reward credit only; dismissal is reported separately through onDismissedAd.
   */
  public void onRewardedAdCompleted() {
    mDelegate.onIncentivizedAdCredit();
  }
}
