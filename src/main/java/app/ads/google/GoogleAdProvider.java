/*
 * Serves Google Mobile Ads behind the AdProvider interface. initialize creates one static
 * interstitial that is shown only once loaded, and banners are created on demand and inserted into
 * a parent view. Requests carry the selector's location when one is set, and banners use smart
 * sizing with the parent's default layout params. The listeners keep the builders and reload from
 * them after a close or a failure.
 */
package app.ads.google;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import app.ads.AdProvider;
import kotlin.jvm.internal.Intrinsics;

public final class GoogleAdProvider implements AdProvider {

    /**
     * Null until initialize runs. The reload and retry runnables read it through instance when
     * they fire.
     */
    public static InterstitialAd interstitialAd;
    public static final GoogleAdProvider instance = new GoogleAdProvider();

    public final InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void initialize(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }
        MobileAds.initialize(activity, "ADMOB_APP_ID", null);
        interstitialAd = new InterstitialAd(activity);
        if (interstitialAd != null) {
            interstitialAd.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
        }

        AdRequest.Builder builder = (new AdRequest.Builder())
                .addTestDevice("75B4B0DF6D53480AFA4B81AC80677800");
        // The location is read once here. The builder is reused for every reload, so a later
        // setLocation on the selector does not reach this interstitial's requests.
        Location location = selector.getLocation();
        if (null != location) {
            builder.setLocation(location);
        }

        if (interstitialAd != null) {
            interstitialAd.loadAd(builder.build());
        }
        if (interstitialAd != null) {
            interstitialAd.setAdListener(new GoogleInterstitialListener(builder));
        }

    }

    public void showInterstitial(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public View createBanner(Activity activity, ViewGroup parent, Integer placeholder) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }

        if (parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
        final AdView adView = new AdView(activity);
        // SMART_BANNER lets the SDK size the banner to the screen width, so no pixel size is
        // computed here.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ADMOB_BANNER_AD_UNIT_ID");
        final AdRequest.Builder builder = (new AdRequest.Builder()) .addTestDevice("75B4B0DF6D53480AFA4B81AC80677800");
        Location location = selector.getLocation();
        if (null != location) {
            builder.setLocation(location);
        }

        adView.loadAd(builder.build());
        adView.setAdListener(new GoogleBannerListener(adView, builder));
        if (null != placeholder) {
            final int index = placeholder.intValue();
            parent.addView(adView, index);
        } else {
            // With no explicit params, the parent supplies its default layout params.
            parent.addView(adView);
        }
        return adView;
    }


}
