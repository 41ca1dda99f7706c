/*
 * Logs Google interstitial loads. 2000 ms after the ad is closed or fails to load, it posts a
 * runnable that reloads GoogleAdProvider's current interstitial from the builder held here.
 */
package app.ads.google;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class GoogleInterstitialListener extends AdListener {

    public final AdRequest.Builder builder;

    @Override
    public void onAdLoaded() {
        Log.i("AD", "Interstitial AD is loaded");
    }

    @Override
    public void onAdClosed() {
        // Reloading after a close keeps an ad ready for the next showInterstitial, which shows
        // only a loaded ad.
        Handler handler = new Handler();
        GoogleInterstitialReloadRunnable runnable = new GoogleInterstitialReloadRunnable(this);
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e("AD", "Unable to load interstitial AD");
        Handler handler = new Handler();
        GoogleInterstitialRetryRunnable runnable = new GoogleInterstitialRetryRunnable(this);
        handler.postDelayed(runnable, 2000);
    }

    public GoogleInterstitialListener(AdRequest.Builder builder) {
        this.builder = builder;
    }
}
