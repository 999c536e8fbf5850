package com.ralnevan.android.extension;

import com.ralnevan.android.ad.webclient.AdvertisingManager;
import com.ralnevan.android.utils.Logger;

/**
 * Utility to inject AdvertisingId.
 */
public class AdIdInjector {
  
  /**
   * Only the static method is used, so no instance is created.
   */
  private AdIdInjector() {
    // nothing to do.
  }
  
  /**
   * Inject an AdvertisingId. 
   * 
   * @param adId
   *          AdvertisingId
   */
  public static void injectAdvertisingId(String adId) {
    // The id is passed on unchanged; no null or format check is made here.
    Logger.verbose("AdIdInjector", "inject AdvertisingId :" + adId);
    AdvertisingManager.setAdId(adId);
  }

}
