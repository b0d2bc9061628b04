/*
 * Provides the shared behaviour for Fuse-backed creative adapters on top of BaseCreativeAdapter.
 * The constructor picks the Fuse service out of the ad-services map under the key "fuse", so
 * mFuseService stays null when the map is null or has no such entry. Adapters built on it count as
 * direct, are never reused or rotated, ignore explicit clicks and visibility changes, and fail
 * validation text when the line item carries no vendor integration code. destroyAd drops the
 * service reference before the base class tears down the rest.
 */
package com.meldelix.fuseintegration;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;

public abstract class BaseFuseCreativeAdapter extends BaseCreativeAdapter {
  private static final String LOG_TAG = BaseFuseCreativeAdapter.class.getSimpleName();
  private static final String FUSE_SERVICE = "fuse";
  
  /**
   * Null whenever the services map lacked a "fuse" entry, and again after destroyAd; subclasses
   * must check before use.
   */
  protected FuseService mFuseService;

  protected BaseFuseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, HashMap<String, AdService> adServicesMap) {
    super(ad, delegate, reportService);
    setupFuseService(adServicesMap);
  }

  private void setupFuseService(HashMap<String, AdService> adServicesMap) {
    mFuseService = null;
    // An entry stored under "fuse" that is not a FuseService makes the cast throw
    // ClassCastException during construction.
    if (adServicesMap != null && adServicesMap.containsKey(FUSE_SERVICE)) {
      mFuseService = (FuseService) adServicesMap.get(FUSE_SERVICE);
    }
  }

  @Override
  public void onAdVisible() {}

  @Override
  public void onAdHidden() {}

  @Override
  public void doExplicitClick() {
    AdLog.i(LOG_TAG, "Explicit click not supported by Fuse creative adapters");
  }

  @Override
  public boolean isSafeToReuse() {
    return false;
  }

  @Override
  public boolean isSafeToRotate() {
    return false;
  }

  @Override
  public boolean isDirect() {
    return true;
  }

  @Override
  public AdValidation validateAd() {
    AdValidation validation = super.validateAd();
    // The Fuse check only runs when the base validation already passed, so an earlier base error
    // message is kept as is.
    if(validation.isValid()) {
      String vendorIntegrationCode = mContent.getVic();
      // TextUtils.isEmpty treats both null and "" as missing, and either sets the error message on
      // the returned validation.
      if (TextUtils.isEmpty(vendorIntegrationCode)) {
        validation.errorMessage = "ERROR: Fuse Ad Unit ID is missing!";
      }
    }
    return validation;
  }

  @Override
  public void destroyAd() {
    mFuseService = null;
    super.destroyAd();
  }
}
