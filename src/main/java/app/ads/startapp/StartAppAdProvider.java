package app.ads.startapp;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import app.ads.AdProvider;

/**
 * StartApp ads provider, in the shape of the Google one: a static shared interstitial that reloads
 * two seconds after it is closed and retries two seconds after a failed load.
 */
public final class StartAppAdProvider implements AdProvider {

    public static final String APP_ID = "STARTAPP_APP_ID";
    /**
     * Every load and every retry asks for 320 by 50.
     */
    public static final int BANNER_WIDTH = 320;
    public static final int BANNER_HEIGHT = 50;

    public static StartAppAd interstitialAd;
    public static final StartAppAdProvider instance = new StartAppAdProvider();
    /**
     * One listener serves both loading and showing, so a failed load and a hidden ad both schedule
     * run().
     */
    private static final InterstitialListener interstitialListener = new InterstitialListener();

    public void initialize(Activity activity) {
        StartAppSDK.init(activity, APP_ID, false);
        interstitialAd = new StartAppAd(activity);
        interstitialAd.loadAd(interstitialListener);
    }

    public void showInterstitial(Activity activity) {
        if (interstitialAd != null && interstitialAd.isReady()) {
            // Passing the same listener here is what makes adHidden reload the ad.
            interstitialAd.showAd(interstitialListener);
        }
    }

    public View createBanner(Activity activity, ViewGroup parent, Integer placeholder) {
        Banner banner = new Banner(activity, new StartAppBannerListener());
        banner.loadAd(BANNER_WIDTH, BANNER_HEIGHT);
        if (null != placeholder) {
            parent.addView(banner, placeholder.intValue());
        } else {
            parent.addView(banner);
        }
        return banner;
    }

    /** Reloads the interstitial after it is hidden and retries after a failed load. */
    public static final class InterstitialListener implements AdEventListener, AdDisplayListener, Runnable {
        public void onReceiveAd(Ad ad) {
            Log.i("AD", "Interstitial AD is loaded");
        }

        public void onFailedToReceiveAd(Ad ad) {
            Log.e("AD", "Unable to load interstitial AD");
            new Handler().postDelayed(this, 2000);
        }

        public void adHidden(Ad ad) {
            // Once the ad is hidden, a fresh one is loaded 2 s later.
            new Handler().postDelayed(this, 2000);
        }

        public void adDisplayed(Ad ad) {
        }

        public void adClicked(Ad ad) {
        }

        public void adNotDisplayed(Ad ad) {
        }

        public void run() {
            if (null != interstitialAd) {
                interstitialAd.loadAd(this);
            }
        }
    }

    /** Retries a failed banner load two seconds later. */
    public static final class StartAppBannerListener implements BannerListener {
        public void onReceiveAd(View banner) {
        }

        public void onFailedToReceiveAd(final View banner) {
            Log.e("AD", "Unable to load banner AD");
            // The View passed in is the Banner made in createBanner, hence the cast. A failing
            // load is retried every 2 s with no limit.
            new Handler().postDelayed(() -> ((Banner) banner).loadAd(BANNER_WIDTH, BANNER_HEIGHT), 2000);
        }

        public void onClick(View banner) {
        }
    }
}
