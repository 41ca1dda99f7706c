// Stand-in for the InMobi Android SDK 7.x (not served here): load reports loaded only when a test set fill, else a failed load
// (no fill); show works only on a loaded ad and counts shows.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public final class InMobiInterstitial {
    public static boolean fill;
    public static int loads;
    public static int shows;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        loads++;
        ready = fill;
        if (ready) {
            listener.onAdLoadSucceeded(this);
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No display and no onAdDismissed, unlike InMobi's real show.
     */
    public void show() {
        if (ready) {
            ready = false;
            shows++;
        }
    }
}
