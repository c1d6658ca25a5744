package com.ns.whasappstatus.utils;

/**
 * Interstitial ad events from WhasAppStatusApp; errorCode is the ad SDK's load error code.
 */
public interface InterstitialAdListener {
    void onInterstitialLoaded();
    void onInterstitialClosed();
    void onInterstitialFailedToLoad(int errorCode);
}
