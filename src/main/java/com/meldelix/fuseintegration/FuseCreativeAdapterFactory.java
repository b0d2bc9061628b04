package com.meldelix.fuseintegration;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapterFactory;
import com.meldelix.sdk.mobileads.CreativeAdapterType;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds Fuse creative adapters from an extras map filled by the ads framework. It reads the line
 * item, the adapter delegate, the report service and the ad-services map under fixed
 * "CreativeAdapterFactory..." keys and passes all four on to the adapter constructor.
 */
public class FuseCreativeAdapterFactory extends CreativeAdapterFactory {
  public static CreativeAdapter instantiate(CreativeAdapterType type, Map<String, Object> extras) {
    BaseFuseCreativeAdapter adapter = null;

    // A missing key yields null and is passed on unchecked; a value of the wrong type makes the
    // cast throw ClassCastException.
    LineItem ad = (LineItem) extras.get("CreativeAdapterFactoryAd");
    CreativeAdapterDelegate delegate = (CreativeAdapterDelegate) extras.get("CreativeAdapterFactoryDelegate");
    AdReportService reportService = (AdReportService) extras.get("CreativeAdapterFactoryReportService");
    HashMap<String, AdService> adServicesMap = (HashMap<String, AdService>) extras.get("CreativeAdapterFactoryAdServiceMap");

    // Only CreativeInterstitialAdapter yields an adapter; every other type falls to default and
    // the method returns null.
    switch (type) {
      case CreativeInterstitialAdapter:
        adapter = new FuseInterstitialCreativeAdapter(ad, delegate, reportService, adServicesMap);
        break;
      default:
        break;
    }

    return adapter;
  }
}
