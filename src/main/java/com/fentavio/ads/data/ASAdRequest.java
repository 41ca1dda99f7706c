package com.fentavio.ads.data;

import java.util.ArrayList;

/**
 * Body of an ad request; built by {@link AdRequestGenerator}.
 */
public class ASAdRequest {

    public String appId;
    public String adUnitId;
    /** 0 banner, 1 interstitial, 2 rewarded video. */
    public int adType;
    /**
     * Copied from the caller's request; both lists stay empty when it is null.
     */
    public ArrayList<String> adFormats = new ArrayList<>();
    public ArrayList<String> testDevices = new ArrayList<>();
    /**
     * Width and height stay 0 when no ad size is given.
     */
    public int width;
    public int height;
    public String deviceId;
    public String advertisingId;
    public String sdkVersion;
    public String platform;
    public String osVersion;
    public String appBundle;
    public String appVersion;
}
