package com.fentavio.ads.gps;

import android.content.Context;

import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.logging.ASLog;
import com.fentavio.ads.util.SharedPreferencesHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the Google advertising ID off the main thread and stores it for {@link GpsHelper};
 * once stored, the SDK sends its first-install events if they are still due.
 */
public class Identifier {

    public final Context context;

    public Identifier(Context context) {
        // The application context, so the background thread holds no activity.
        this.context = context.getApplicationContext();
    }

    public void getAdvertisingInfo() {
        // getAdvertisingIdInfo blocks and throws if called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // With no ID nothing is stored, and GpsHelper keeps returning its default.
                    if (info != null && info.getId() != null) {
                        SharedPreferencesHelper.getSharedPreferences(context).edit()
                                .putString(GpsHelper.ADVERTISING_ID_KEY, info.getId()).apply();
                        if (MobileAds.getInstance() != null) {
                            // Called only after the ID is stored, so the events can carry it.
                            MobileAds.getInstance().sendInitializeSDKIfNeeded();
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged as a warning only; nothing is stored or retried.
                    ASLog.w("Advertising ID not available: " + e.getMessage(), null);
                }
            }
        }).start();
    }
}
