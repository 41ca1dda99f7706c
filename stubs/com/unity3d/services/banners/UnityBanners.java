// Stand-in for Unity Ads 3.x (not served here): a banner loads (a plain View handed to the listener) only when a
// test set fill; otherwise no banner comes and nothing is reported (no fill).
package com.unity3d.services.banners;

import android.app.Activity;
import android.view.View;

import com.unity3d.services.ads.properties.AdsProperties;

public final class UnityBanners {
    public static boolean fill;

    public static void loadBanner(Activity activity, String placementId) {
        if (fill) {
            AdsProperties.getBannerListener().onUnityBannerLoaded(placementId, new View(activity));
        }
    }
}
