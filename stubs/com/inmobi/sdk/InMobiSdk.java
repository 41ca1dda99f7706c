// Stand-in for the InMobi Android SDK 7.x (not served here): initialisation and the location sent with requests.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public final class InMobiSdk {
    public static String accountId;
    public static Location location;

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static void setLocation(Location location) {
        InMobiSdk.location = location;
    }
}
