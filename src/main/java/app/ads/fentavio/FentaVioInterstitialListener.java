/*
 * Reacts to FentaVio interstitial events. It logs a successful load, and 2000 ms after the ad
 * closes or fails to load it posts a runnable that loads the shared interstitial again from the
 * builder held here.
 */
package app.ads.fentavio;

import android.os.Handler;
import android.util.Log;

import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;

public final class FentaVioInterstitialListener extends AdListener {
    public final AdRequest.Builder builder;

    public void onAdLoaded() {
        Log.i("AD", "Interstitial AD is loaded");
    }

    public void onAdClosed() {
        // Reloading after a close keeps an ad ready for the next showInterstitial call.
        Handler handler = new Handler();
        FentaVioInterstitialReloadRunnable runnable = new FentaVioInterstitialReloadRunnable(this);
        handler.postDelayed(runnable, 2000);
    }

    public void onAdFailedToLoad(int errorCode) {
        Log.e("AD", "Unable to load interstitial AD");
        Handler handler = new Handler();
        FentaVioInterstitialRetryRunnable runnable = new FentaVioInterstitialRetryRunnable(this);
        handler.postDelayed(runnable, 2000);
    }

    public FentaVioInterstitialListener(AdRequest.Builder builder) {
        this.builder = builder;
    }
}
