/*
 * Posted by the interstitial listener 2000 ms after a close. It reloads whichever interstitial
 * FentaVioAdProvider holds at that moment from the listener's builder, and does nothing if there
 * is none.
 */
package app.ads.fentavio;

import com.fentavio.ads.interstitial.InterstitialAd;

// Loads a new interstitial after the previous one was closed
public final class FentaVioInterstitialReloadRunnable implements Runnable {
    public final FentaVioInterstitialListener listener;

    public FentaVioInterstitialReloadRunnable(FentaVioInterstitialListener listener) {
        this.listener = listener;
    }

    public final void run() {
        InterstitialAd interstitialAd = FentaVioAdProvider.instance.getInterstitialAd();
            if (null != interstitialAd) {
                interstitialAd.loadAd(this.listener.builder.build());
            }
    }
}
