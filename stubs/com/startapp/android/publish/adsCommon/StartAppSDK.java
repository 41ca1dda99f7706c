// Stand-in for the StartApp Android SDK 4.x (not served here): initialisation.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public final class StartAppSDK {
    public static String appId;

    public static void init(Activity activity, String appId, boolean returnAdsEnabled) {
        StartAppSDK.appId = appId;
    }
}
