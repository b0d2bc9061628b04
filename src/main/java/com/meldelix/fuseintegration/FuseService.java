package com.meldelix.fuseintegration;

import com.meldelix.sdk.mobileads.AdService;

/**
 * The Fuse ad service as its adapters use it; the SDK keeps it under "fuse" in its map of services.
 */
public interface FuseService extends AdService {
  void setFuseAdDelegate(FuseAdDelegate delegate);

  FuseAdDelegate getFuseAdDelegate();

  void loadFuseAd(String vic);

  void showFuseAd(String vic);
}
