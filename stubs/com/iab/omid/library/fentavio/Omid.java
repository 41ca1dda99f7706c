/*
 * Stand-in for the IAB Open Measurement SDK's Omid entry point (the OM SDK is not served here):
 * only the members the ad SDK calls.
 */
package com.iab.omid.library.fentavio;

import android.content.Context;

public final class Omid {

    private static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return "1.2.8";
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean activateWithOmidApiVersion(String omidApiVersion, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = getVersion().equals(omidApiVersion);
        return active;
    }
}
