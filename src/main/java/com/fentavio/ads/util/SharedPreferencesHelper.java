package com.fentavio.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper for managing SharedPreferences
 */
public final class SharedPreferencesHelper {

    /**
     * Every SDK value stored through the one-argument overload lives in this file.
     */
    public static final String DEFAULT_PREFERENCE_NAME = "FentaVioAdSDK";

    /**
     * Gets the SharedPreferences with the default SharePreference name used by the SDK.
     * @param context   App context in which to get SharedPreferences.
     * @return          SharedPreferences with the default SharePreference name used by the SDK.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app's own user ID.
        return context.getSharedPreferences(DEFAULT_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gets the SharedPreferences with the specified SharedPreference name used by the SDK.
     * @param context   App context in which to get SharedPreferences.
     * @param name      Shared Preference name.
     * @return          SharedPreferences with the specified SharePreference name.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
