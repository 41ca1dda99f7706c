/*
 * Listens to one FentaVio banner and, on each failed load, schedules a BannerRetryRunnable that
 * reloads the banner from the stored builder after 2000 ms.
 */
package app.ads.fentavio;

import android.os.Handler;
import android.util.Log;

import com.fentavio.ads.banner.AdView;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;

public final class FentaVioBannerListener extends AdListener {
    public final AdRequest.Builder builder;
    public final AdView adView;

    public void onAdFailedToLoad(int errorCode) {
        Log.e("AD", "Unable to load banner AD");
        // new Handler() binds to the looper of the thread that runs this callback. Each failure
        // posts one retry, so a banner that keeps failing is retried every 2 seconds.
        Handler handler = new Handler();
        BannerRetryRunnable runnable = new BannerRetryRunnable(this);
        handler.postDelayed(runnable, 2000);
    }

    public FentaVioBannerListener(AdView adView, AdRequest.Builder builder) {
        this.adView = adView;
        this.builder = builder;
    }
}
