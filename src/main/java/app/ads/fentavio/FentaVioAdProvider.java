/*
 * Serves FentaVio ads behind the AdProvider interface. initialize sets up the SDK and one
 * interstitial kept in a static field, showInterstitial displays that ad once it reports loaded,
 * and createBanner builds a fixed-size banner and inserts it into a parent view. Each ad's request
 * builder is handed to its listener, whose delayed runnables rebuild requests from that same
 * builder to reload after a close or a failure. The interstitial runnables look the ad up through
 * instance when they run, so they act on whatever interstitial the latest initialize created.
 */
package app.ads.fentavio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fentavio.ads.banner.AdView;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.AdSize;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.interstitial.InterstitialAd;

import app.ads.AdProvider;
import kotlin.jvm.internal.Intrinsics;

/**
 * FentaVio ads provider; unlike the Google one, its requests never carry the selector's
 * location.
 */
public final class FentaVioAdProvider implements AdProvider {
    /**
     * Shared by every caller through the static field and replaced on each initialize. Until the
     * first initialize it is null, and showInterstitial then does nothing.
     */
    @SuppressLint("StaticFieldLeak")
    public static InterstitialAd interstitialAd;
    public static final FentaVioAdProvider instance = new FentaVioAdProvider();

    public final InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void showInterstitial(Activity activity) {
        if (activity == null) {
            // Kotlin's parameter check throws a NullPointerException naming the parameter, so a
            // null activity ends the call here.
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }

        // An ad that is still loading or has failed is not shown, and no load is started here;
        // reloading is left to the listener's runnables.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }

    public void initialize(Activity activity) {
        if (activity == null) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            throw null;
        }

        MobileAds.initialize(activity, "FENTAVIO_APP_ID");
        interstitialAd = new InterstitialAd(activity);
        if (interstitialAd != null) {
            interstitialAd.setAdUnitId("FENTAVIO_INTERSTITIAL_AD_UNIT_ID");
        }

        // The interstitial listener keeps this builder and builds every later reload request from
        // it, so whatever is set on it here applies to all of them.
        AdRequest.Builder builder = (new AdRequest.Builder())
                .addTestDevice("YXBwc20tZjY3MTMxNjM2M2VkM2M5YQ==");

        if (interstitialAd != null) {
            interstitialAd.loadAd(builder.build());
        }
        if (interstitialAd != null) {
            interstitialAd.setAdListener(new FentaVioInterstitialListener(builder));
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
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("FENTAVIO_BANNER_AD_UNIT_ID");
        // Each banner gets its own builder, which that banner's listener keeps for its retries.
        final AdRequest.Builder builder = (new AdRequest.Builder())
               .addTestDevice("YXBwc20tZjY3MTMxNjM2M2VkM2M5YQ==");

        adView.loadAd(builder.build());
        adView.setAdListener(new FentaVioBannerListener(adView, builder));
        Resources resources = activity.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "activity.resources");
        if (null == resources) {
            Intrinsics.checkNotNullParameter(resources, "resources");
            throw null;
        } else {
            // 320x50 dp banner
            int width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 320.0F,
                    resources.getDisplayMetrics());
            resources = activity.getResources();
            Intrinsics.checkExpressionValueIsNotNull(resources, "activity.resources");
            if (null == resources) {
                Intrinsics.checkNotNullParameter(resources, "resources");
                throw null;
            } else {
                // applyDimension scales dp by screen density and the int cast drops any fraction.
                // At density 2.0 the banner is 640 by 100 pixels, and at density 1.5 it is 480 by
                // 75.
                int height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 50.0F,
                        resources.getDisplayMetrics());
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                // align to parent bottom, centered horizontally
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // An index of 0 puts the banner before all existing children, and a null
                // placeholder appends it last.
                if (null != placeholder) {
                    final int index = placeholder.intValue();
                    parent.addView(adView, index, layoutParams);
                } else {
                    parent.addView(adView, layoutParams);
                }
                return adView;

            }
        }
    }
}
