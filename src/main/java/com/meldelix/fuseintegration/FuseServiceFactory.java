package com.meldelix.fuseintegration;

import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.AdServiceFactory;

/**
 * Creates a new DefaultFuseService on each instantiate call and ignores the data argument.
 */
public class FuseServiceFactory implements AdServiceFactory {
  public AdService instantiate(Object data) {
    return new DefaultFuseService();
  }
}
