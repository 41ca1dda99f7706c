/*
 * Posted 2000 ms after each failed load. Since every failure posts another one, loading is retried
 * every 2 seconds for as long as it keeps failing.
 */
package app.ads.google;

import com.google.android.gms.ads.InterstitialAd;

// Retries loading the interstitial after a failed load
public final class GoogleInterstitialRetryRunnable implements Runnable {
    public final GoogleInterstitialListener listener;

    public GoogleInterstitialRetryRunnable(GoogleInterstitialListener listener) {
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
