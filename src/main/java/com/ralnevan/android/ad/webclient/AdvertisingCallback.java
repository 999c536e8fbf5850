package com.ralnevan.android.ad.webclient;

/**
 * Callback for when an Advertising ID is ready.
 * 
 * This should be used for storing deferred operations related to a
 * request for the Advertising ID.  This will be called when the requested 
 * Advertising ID is available.  If the Advertising ID is already available 
 * when the request is made, this will be invoked immediately on the calling
 * thread before runWhenReady() returns.
 */
public interface AdvertisingCallback {

    /**
     * The AdvertisingManager calls this function when an Advertising ID has been made
     * available.
     */
    public abstract void onAdvertisingInfo();
}
