package app.ads.inmobi;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import app.ads.AdProvider;

/**
 * InMobi ads provider, in the shape of the Google one: a static shared interstitial that reloads
 * two seconds after it is closed and retries two seconds after a failed load.
 */
public final class InMobiAdProvider implements AdProvider {

    // Placeholders, like the other providers' ids.
    public static final String ACCOUNT_ID = "INMOBI_ACCOUNT_ID";
    public static final long INTERSTITIAL_PLACEMENT_ID = 0L;
    public static final long BANNER_PLACEMENT_ID = 0L;

    /**
     * This is static so the listener's run(), which holds no provider, can reach it. Each call to
     * initialize() replaces it.
     */
    public static InMobiInterstitial interstitialAd;
    public static final InMobiAdProvider instance = new InMobiAdProvider();

    public void initialize(Activity activity) {
        InMobiSdk.init(activity, ACCOUNT_ID);
        Location location = selector.getLocation();
        if (null != location) {
            InMobiSdk.setLocation(location);
        }
        interstitialAd = new InMobiInterstitial(activity, INTERSTITIAL_PLACEMENT_ID, new InterstitialListener());
        // The interstitial is loaded at once so it may be ready by the first showInterstitial.
        interstitialAd.load();
    }

    public void showInterstitial(Activity activity) {
        // While the ad isn't loaded, showing is skipped. No load is asked for here, because the
        // listener already keeps reloading.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.show();
        }
    }

    public View createBanner(Activity activity, ViewGroup parent, Integer placeholder) {
        InMobiBanner banner = new InMobiBanner(activity, BANNER_PLACEMENT_ID);
        banner.setListener(new BannerListener());
        banner.load();
        // The placeholder is a child index in parent. With null, the banner goes last.
        if (null != placeholder) {
            parent.addView(banner, placeholder.intValue());
        } else {
            parent.addView(banner);
        }
        return banner;
    }

    /** Reloads the interstitial after a close and retries after a failed load. */
    public static final class InterstitialListener extends InterstitialAdEventListener implements Runnable {
        @Override
        public void onAdLoadSucceeded(InMobiInterstitial ad) {
            Log.i("AD", "Interstitial AD is loaded");
        }

        @Override
        public void onAdDismissed(InMobiInterstitial ad) {
            // Handler() binds to the calling thread's looper, so these callbacks must arrive on a
            // looper thread.
            new Handler().postDelayed(this, 2000);
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
            Log.e("AD", "Unable to load interstitial AD");
            // A failing load is retried every 2 s with no limit.
            new Handler().postDelayed(this, 2000);
        }

        @Override
        public void run() {
            // This reloads whichever interstitial is current, which may be a newer one from a
            // later initialize().
            if (null != interstitialAd) {
                interstitialAd.load();
            }
        }
    }

    /** Retries a failed banner load two seconds later. */
    public static final class BannerListener extends BannerAdEventListener {
        @Override
        public void onAdLoadFailed(final InMobiBanner ad, InMobiAdRequestStatus status) {
            Log.e("AD", "Unable to load banner AD");
            // The retry reloads this same banner, even if it has since been removed from its
            // parent.
            new Handler().postDelayed(ad::load, 2000);
        }
    }
}
