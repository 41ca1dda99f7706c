package com.fentavio.ads.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video ad: media, duration in seconds, skip time in milliseconds, tracking URLs and the end
 * card shown after it.
 */
public class Video implements Serializable {

    public String mediaURL;
    public String clickURL;
    public String impressionURL;
    public String endcardMarkup;
    /**
     * Seconds as a float, so fractions such as 15.5 are kept.
     */
    public float duration;
    /**
     * Milliseconds, unlike duration: a 5 s skip is 5000.
     */
    public int skipTime;
    /**
     * One URL per progress point, besides the URL lists in customEvents.
     */
    public Tracking tracking;
    public CustomEvents customEvents;
    /**
     * May be null when the ad names no verification script.
     */
    public ArrayList<VerificationResource> verificationResources;

    public String getMediaURL() {
        return mediaURL;
    }

    public String getClickURL() {
        return clickURL;
    }

    public String getImpressionURL() {
        return impressionURL;
    }

    public String getEndcardMarkup() {
        return endcardMarkup;
    }

    public float getDuration() {
        return duration;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public CustomEvents getCustomEvents() {
        return customEvents;
    }

    public ArrayList<VerificationResource> getVerificationResources() {
        return verificationResources;
    }

    /**
     * Progress tracking URLs.
     */
    public static class Tracking implements Serializable {

        public String firstQuartile;
        public String midPoint;
        public String thirdQuartile;
        public String complete;

        public String getFirstQuartile() {
            return firstQuartile;
        }

        public String getMidPoint() {
            return midPoint;
        }

        public String getThirdQuartile() {
            return thirdQuartile;
        }

        public String getComplete() {
            return complete;
        }
    }
}
