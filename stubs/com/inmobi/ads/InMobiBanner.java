// Stand-in for the InMobi Android SDK 7.x (not served here): a banner view whose load reports loaded only when a test set fill,
// else a failed load (no fill).
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public final class InMobiBanner extends RelativeLayout {
    public static boolean fill;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Calls back at once; real InMobi loads asynchronously.
     */
    public void load() {
        if (fill) {
            listener.onAdLoadSucceeded(this);
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
        }
    }
}
