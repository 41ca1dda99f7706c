package com.fentavio.ads.common;

/**
 * Receives banner and interstitial ad events; every callback does nothing unless overridden.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    /**
     * errorCode takes the AdRequest error codes.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
