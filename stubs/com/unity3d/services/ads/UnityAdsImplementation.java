// Stand-in for Unity Ads 3.x (not served here): keeps the listener; a placement is ready only once a test's own
// code adds it to ready (so nothing shows by itself); show records the placement and reports it finished.
package com.unity3d.services.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UnityAdsImplementation {
    public static IUnityAdsListener listener;
    public static final Set<String> ready = new HashSet<>();
    public static final List<String> shown = new ArrayList<>();

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAdsImplementation.listener = listener;
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    /**
     * Finishes COMPLETED at once, even unready; Unity Ads waits for playback.
     */
    public static void show(Activity activity, String placementId) {
        ready.remove(placementId);
        shown.add(placementId);
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
    }
}
