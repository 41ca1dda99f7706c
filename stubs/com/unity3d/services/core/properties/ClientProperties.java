// Stand-in for Unity Ads 3.x (not served here): holds the default banner position.
package com.unity3d.services.core.properties;

import com.unity3d.services.banners.view.BannerPosition;

public final class ClientProperties {
    public static BannerPosition bannerDefaultPosition;

    public static void setBannerDefaultPosition(BannerPosition position) {
        bannerDefaultPosition = position;
    }
}
