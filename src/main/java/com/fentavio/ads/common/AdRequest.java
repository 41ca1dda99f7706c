package com.fentavio.ads.common;

import android.content.Context;

import com.fentavio.ads.BuildConfig;
import com.fentavio.ads.util.Helper;
import com.fentavio.ads.logging.ASLog;

import java.util.ArrayList;
import java.util.Arrays;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final String SAMPLE_BANNER_ID = "fentavio-sample-android-banner-ad-id";
    public static final String SAMPLE_INTERSTITIAL_ID = "fentavio-sample-android-interstitial-ad-id";
    public static final String SAMPLE_REWARDED_ID = "fentavio-sample-android-rewardbasedvideo-ad-id";

    /**
     * Known sample ad unit IDs; a request using any of them is routed to the test endpoint.
     */
    public static final ArrayList<String> TEST_ADUNIT_ID_LIST = new ArrayList<>(Arrays.asList(
            SAMPLE_BANNER_ID, SAMPLE_INTERSTITIAL_ID, SAMPLE_REWARDED_ID));

    public static class Builder {

        public ArrayList<String> testDevices = new ArrayList<>();
        public ArrayList<String> adFormats = new ArrayList<>();

        public Builder() {
        }

        public AdRequest.Builder addAdFormat(final String format) {
            adFormats.add(format);
            return this;
        }

        /**
         * Adds a device ID that receives test ads. The ID of the current device is written
         * to the log when the SDK is initialized.
         *
         * @param deviceId The device ID to add as a test device.
         * @return The AdRequest.Builder used to set the ad request configuration.
         */
        public AdRequest.Builder addTestDevice(String deviceId) {
            this.testDevices.add(deviceId);
            return this;
        }

        /**
         * Constructs an AdRequest object with the current settings.
         *
         * @return An AdRequest object.
         */
        public AdRequest build() {

            // Copies the builder lists, so later builder changes do not alter a request already
            // built.
            AdRequest request = new AdRequest();
            request.testDevices.addAll(this.testDevices);
            request.adFormats.addAll(this.adFormats);

            return request;
        }
    }

    public ArrayList<String> testDevices = new ArrayList<>();
    public ArrayList<String> adFormats = new ArrayList<>();

    private AdRequest() {
    }

    public ArrayList<String> getAdFormats() {
        return adFormats;
    }

    /**
     * Test routing wins over the normal endpoint: an emulator, a listed test device or a sample
     * unit ID all get the test URL, checked in that order.
     */
    public String getRequestURL(Context context, String adUnitID) {

        if (isTestDevice(context)) {
            ASLog.d("Detected test device. Redirecting to test url ...", null);
            return BuildConfig.API_TEST_URL;
        }
        if (isTestAdUnitID(adUnitID)) {
            ASLog.d("Detected test ad unit id. " +
                    "Redirecting to test url ...", null);
            return BuildConfig.API_TEST_URL;
        }
        // With the default API_URL this gives the root followed by "ad".
        return BuildConfig.API_URL + "ad";
    }

    public ArrayList<String> getTestDevices() {
        return this.testDevices;
    }

    private boolean isTestAdUnitID(String adUnitID) {
        return TEST_ADUNIT_ID_LIST.contains(adUnitID);
    }

    /**
     * Returns {@code true} if the running app is running on an emulator, or if {@code context}
     * refers to a test device.
     */
    private boolean isTestDevice(Context context) {
        // Device match compares against the same generated ID that MobileAds.initialize logs, so
        // the logged value must be passed unchanged to addTestDevice.
        return Helper.isEmulator()
                || testDevices.contains(Helper.generateUniqueID(context));
    }
}
