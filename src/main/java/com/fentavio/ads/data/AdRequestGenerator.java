package com.fentavio.ads.data;

import android.content.Context;

import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.AdSize;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.gps.GpsHelper;
import com.fentavio.ads.util.Helper;

/**
 * Builds the ad request body from the app, the device and the caller's request.
 */
public class AdRequestGenerator {

    /**
     * A null request or size leaves the formats, test devices, width and height at their defaults.
     * AdView passes type 0 (banner).
     */
    public static ASAdRequest generateAdRequest(Context context, String adUnitId, int adType, AdRequest request, AdSize adSize) {
        ASAdRequest asAdRequest = new ASAdRequest();
        // Null rather than an error when MobileAds is not initialized.
        asAdRequest.appId = MobileAds.isInitialized() ? MobileAds.getAppId() : null;
        asAdRequest.adUnitId = adUnitId;
        asAdRequest.adType = adType;
        if (request != null) {
            asAdRequest.adFormats.addAll(request.getAdFormats());
            asAdRequest.testDevices.addAll(request.getTestDevices());
        }
        if (adSize != null) {
            asAdRequest.width = adSize.getWidth();
            asAdRequest.height = adSize.getHeight();
        }
        asAdRequest.deviceId = Helper.generateUniqueID(context);
        // Stays at GpsHelper's default until Identifier has stored an ID.
        asAdRequest.advertisingId = GpsHelper.getAdvertisingId(context);
        asAdRequest.sdkVersion = Helper.getSDKVersion();
        asAdRequest.platform = Helper.PLATFORM;
        asAdRequest.osVersion = Helper.getOSVersion();
        asAdRequest.appBundle = Helper.getAppBundle(context);
        asAdRequest.appVersion = Helper.getAppVersion(context);
        return asAdRequest;
    }
}
