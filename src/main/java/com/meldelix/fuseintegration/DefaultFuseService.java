package com.meldelix.fuseintegration;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fusepowered.FuseError;
import com.fusepowered.FuseSDK;
import com.fusepowered.FuseSDKListener;
import com.fusepowered.IAPOfferInfo;
import com.fusepowered.RewardedInfo;
import com.fusepowered.VGOfferInfo;
import com.fusepowered.util.Player;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps the Fuse SDK as a single shared ad service and turns its listener callbacks into calls on
 * one FuseAdDelegate. start reads the Fuse app id from the application meta-data and opens a
 * session with this object as the listener. An adapter then registers itself through
 * setFuseAdDelegate, asks for an ad with loadFuseAd, and later shows it with showFuseAd. The SDK
 * answers asynchronously through adAvailabilityResponse, adDidShow, adWillClose, adFailedToDisplay
 * and rewardedAdCompleteWithObject, each forwarded only while a delegate is set. destroy clears
 * the delegate and removes the SDK listener.
 */
public class DefaultFuseService implements FuseSDKListener, FuseService {
  private static final String LOG_TAG = DefaultFuseService.class.getSimpleName();

  private static final String FUSE_APP_ID = "com.meldelix.sdk.mobileads.fuse.ApplicationId";

  /**
   * Only one delegate is held at a time, so each setFuseAdDelegate call replaces the previous one
   * and only the latest adapter receives SDK events.
   */
  private FuseAdDelegate mFuseAdDelegate = null;

  /**
   * htContext must be an Activity, because it is cast to one when the session starts; any other
   * Context makes that cast throw.
   */
  public void start(Context htContext, AdsDelegate adsDelegate) {
    String fuseAppId;
    try {
      ApplicationInfo ai = htContext.getPackageManager().getApplicationInfo(htContext.getPackageName(), PackageManager.GET_META_DATA);
      fuseAppId = ai.metaData.getString(FUSE_APP_ID);
    } catch (PackageManager.NameNotFoundException e) {
      AdLog.e(LOG_TAG, "FUSE: Fuse App ID is not defined in the Android Manifest!");
      // Without the package info no session is started, so later load and show calls run against
      // an SDK that never began a session.
      return;
    }

    //start session
    FuseSDK.startSession(fuseAppId, (Activity)htContext, this, null);
  }

  /**
   * Clearing the delegate first means callbacks that still arrive before the listener is removed
   * are dropped rather than forwarded to a destroyed adapter.
   */
  public void destroy() {
    mFuseAdDelegate = null;

    FuseSDK.removeListener();
  }

  public void setAdsDelegate(AdsDelegate adsDelegate) {
  }

  public void pause() {
  }

  public void resume() {
  }

  public void setFuseAdDelegate(FuseAdDelegate delegate){
    mFuseAdDelegate = delegate;
  }

  public FuseAdDelegate getFuseAdDelegate() {
    return mFuseAdDelegate;
  }

  /**
   * The outcome arrives later through adAvailabilityResponse, which reports either a loaded or a
   * failed load to the delegate.
   */
  public void loadFuseAd(String vic) {
    FuseSDK.preloadAdForZoneID(vic);
  }

  /**
   * Progress is reported afterwards through adDidShow, adWillClose or adFailedToDisplay.
   */
  public void showFuseAd(String vic) {
    FuseSDK.showAdForZoneID(vic, null);
  }

  /**
   * This callback and the other empty ones below are required by FuseSDKListener; only the
   * ad-related callbacks are forwarded to the delegate.
   */
  @Override
  public void gameConfigurationReceived() {
  }

  @Override
  public void sessionStartReceived() {
    AdLog.d(LOG_TAG, "FUSE: Session Start Received");
  }

  @Override
  public void sessionLoginError(FuseError err) {
    AdLog.d(LOG_TAG, "FUSE: Session Login failed! " + err.toString());
  }

  @Override
  public void accountLoginComplete(int id, String str) {
  }

  @Override
  public void accountLoginError(String str, FuseError error) {
  }

  @Override
  public void adWillClose() {
    AdLog.d(LOG_TAG, "FUSE: Ad will close");
    if (mFuseAdDelegate != null) {
      mFuseAdDelegate.onDismissedAd();
    }
  }

  @Override
  public void adFailedToDisplay() {
    AdLog.d(LOG_TAG, "FUSE: Ad failed to display");
    if (mFuseAdDelegate != null) {
      mFuseAdDelegate.onFailedToDisplayAd();
    }
  }

  @Override
  public void adAvailabilityResponse(boolean isAvailable, int error) {
    // The error code is only logged here; which delegate method runs depends on isAvailable alone,
    // so an error code alongside isAvailable true still counts as a load.
    if (FuseError.getErrorByCode(error)!= FuseError.NONE){
      AdLog.e(LOG_TAG, "FUSE: Ad is unavailable! "+FuseError.getErrorByCode(error).toString());
    }

    if (mFuseAdDelegate != null) {
      if (isAvailable) {
        mFuseAdDelegate.onLoadedAd();
      } else {
        mFuseAdDelegate.onFailedToLoadAd();
      }
    }
  }

  @Override
  public void notificationAction(String action) {
  }

  @Override
  public void notificationWillClose() {
  }

  @Override
  public void adDidShow(int impressionID, int contentType) {
    AdLog.d(LOG_TAG, "FUSE: Ad did show");
    if (mFuseAdDelegate != null) {
      mFuseAdDelegate.onDisplayedAd();
    }
  }

  @Override
  public void friendAdded(String friendId, FuseError error) {
  }

  @Override
  public void friendRemoved(String friendId, FuseError error) {
  }

  @Override
  public void friendAccepted(String friendId, FuseError error) {
  }

  @Override
  public void friendRejected(String friendId, FuseError error) {
  }

  @Override
  public void friendsMigrated(String meldelixCookie, FuseError error) {
  }

  @Override
  public void friendsListUpdated(ArrayList<Player> friends) {
  }

  @Override
  public void friendsListError(FuseError error) {
  }

  @Override
  public void purchaseVerification(int authorized, String object, String priority) {
  }

  @Override
  public void IAPOfferAcceptedWithObject(IAPOfferInfo info) {
  }

  @Override
  public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offerInfo) {
  }

  /**
   * The reward is forwarded independently of adWillClose, so the delegate may get the credit and
   * the dismissal as two separate calls.
   */
  @Override
  public void rewardedAdCompleteWithObject(RewardedInfo rewardedInfo) {
    AdLog.d(LOG_TAG, "FUSE: Rewarded ad complete");
    if (mFuseAdDelegate != null) {
      mFuseAdDelegate.onRewardedAdCompleted();
    }
  }

  @Override
  public void timeUpdated(Date serverTime) {
  }

  @Override
  public void didRecieveGCMRegistrationToken(String token) {
  }
}
