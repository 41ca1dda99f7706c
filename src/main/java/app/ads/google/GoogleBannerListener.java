/*
 * Retries a failed Google banner load. Each failure posts a BannerRetryRunnable 2000 ms later, and
 * it reloads from the stored builder only while the banner is still attached to a window.
 */
package app.ads.google;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class GoogleBannerListener extends AdListener {
    public final AdRequest.Builder builder;
    public final AdView adView;

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e("AD", "Unable to load banner AD");
        // The Handler uses the looper of the thread that runs this callback.
        Handler handler = new Handler();
        BannerRetryRunnable runnable = new BannerRetryRunnable(this);
        handler.postDelayed(runnable, 2000);
    }

    public GoogleBannerListener(AdView adView, AdRequest.Builder builder) {
        this.adView = adView;
        this.builder = builder;
    }
}
