// Stand-in for Unity Ads 3.x (not served here): holds the banner listener.
package com.unity3d.services.ads.properties;

import com.unity3d.services.banners.IUnityBannerListener;

public final class AdsProperties {
    private static IUnityBannerListener bannerListener;

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    public static IUnityBannerListener getBannerListener() {
        return bannerListener;
    }
}
