package com.fentavio.ads.gps;

import android.content.Context;

import com.fentavio.ads.util.SharedPreferencesHelper;

/**
 * Reads the advertising ID that {@link Identifier} stored; empty until one has been fetched.
 */
public class GpsHelper {

    public static final String ADVERTISING_ID_KEY = "ADVERTISING_ID";

    public static String getAdvertisingId(Context context) {
        // Never null: the default is returned until Identifier stores an ID.
        return SharedPreferencesHelper.getSharedPreferences(context).getString(ADVERTISING_ID_KEY, "");
    }
}
