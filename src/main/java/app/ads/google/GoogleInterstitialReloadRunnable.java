/*
 * Posted 2000 ms after a close. It looks up the provider's interstitial when it runs instead of
 * holding one, so it loads whichever ad the latest initialize created, and skips the load if there
 * is none.
 */
package app.ads.google;

import com.google.android.gms.ads.InterstitialAd;

// Loads a new interstitial after the previous one was closed
public final class GoogleInterstitialReloadRunnable implements Runnable {
    public final GoogleInterstitialListener listener;

    public GoogleInterstitialReloadRunnable(GoogleInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        InterstitialAd interstitialAd = GoogleAdProvider.instance.getInterstitialAd();
            if (null != interstitialAd) {
                interstitialAd.loadAd(this.listener.builder.build());
            }
    }
}
