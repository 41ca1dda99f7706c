// Stand-in for the StartApp Android SDK 4.x (not served here): loadAd reports received only when a test set fill, else a failed
// load (no fill); showAd works only on a loaded ad, counts shows and reports it displayed.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public static boolean fill;
    public static int loads;
    public static int shows;
    private boolean ready;

    public StartAppAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        loads++;
        ready = fill;
        if (ready) {
            listener.onReceiveAd(this);
        } else {
            listener.onFailedToReceiveAd(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Never calls adHidden, which StartApp sends once the ad closes.
     */
    public boolean showAd(AdDisplayListener listener) {
        if (!ready) {
            listener.adNotDisplayed(this);
            return false;
        }
        ready = false;
        shows++;
        listener.adDisplayed(this);
        return true;
    }
}
