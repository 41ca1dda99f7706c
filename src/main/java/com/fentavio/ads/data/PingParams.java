package com.fentavio.ads.data;

import android.content.Context;

import com.fentavio.ads.gps.GpsHelper;
import com.fentavio.ads.util.Helper;

/**
 * Body of the initialize/sdk and initialize/session calls.
 */
public class PingParams {

    public String appId;
    public String eventType;
    public String deviceId;
    public String advertisingId;
    public String sdkVersion;
    public String platform;
    public String osVersion;
    public String appBundle;
    public String appVersion;

    /**
     * Fills the same device fields as AdRequestGenerator. advertisingId stays at GpsHelper's
     * default until Identifier has stored an ID. eventType is sent as given.
     */
    public static PingParams generate(Context context, String appId, String eventType) {
        PingParams params = new PingParams();
        params.appId = appId;
        params.eventType = eventType;
        params.deviceId = Helper.generateUniqueID(context);
        params.advertisingId = GpsHelper.getAdvertisingId(context);
        params.sdkVersion = Helper.getSDKVersion();
        params.platform = Helper.PLATFORM;
        params.osVersion = Helper.getOSVersion();
        params.appBundle = Helper.getAppBundle(context);
        params.appVersion = Helper.getAppVersion(context);
        return params;
    }
}
