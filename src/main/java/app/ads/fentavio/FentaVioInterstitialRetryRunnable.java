/*
 * Posted 2000 ms after each failed load. Since every failure posts another one, loading repeats
 * every 2 seconds until it succeeds, and it stops if the provider holds no interstitial.
 */
package app.ads.fentavio;

import com.fentavio.ads.interstitial.InterstitialAd;

// Retries loading the interstitial after a failed load
public final class FentaVioInterstitialRetryRunnable implements Runnable {
    public final FentaVioInterstitialListener listener;

    public FentaVioInterstitialRetryRunnable(FentaVioInterstitialListener listener) {
        this.listener = listener;
    }

    public final void run() {
        InterstitialAd interstitialAd = FentaVioAdProvider.instance.getInterstitialAd();
            if (null != interstitialAd) {
                interstitialAd.loadAd(this.listener.builder.build());
            }
    }
}
