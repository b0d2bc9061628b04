package com.meldelix.fuseintegration;

/**
 * Receives the ad lifecycle events that DefaultFuseService forwards from the Fuse SDK.
 */
public interface FuseAdDelegate {
  void onLoadedAd();
  void onDisplayedAd();
  void onDismissedAd();
  void onFailedToLoadAd();
  void onFailedToDisplayAd();
  void onRewardedAdCompleted();
}
