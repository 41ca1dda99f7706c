package com.fentavio.ads.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extra URLs an ad asks to be called on its impression and on player events.
 */
public class CustomEvents implements Serializable {

    /**
     * May be null. AdView checks it before pinging each URL in list order.
     */
    public ArrayList<String> impressionUrls;
    /**
     * May be null when the ad names no player events.
     */
    public TrackingEvents trackingEvents;

    public ArrayList<String> getImpressionUrls() {
        return impressionUrls;
    }

    public TrackingEvents getTrackingEvents() {
        return trackingEvents;
    }

    /**
     * URLs per player event.
     */
    public static class TrackingEvents implements Serializable {

        /**
         * Every list in this class may be null when the ad names no URL for that event. Getters
         * return the lists themselves, not copies, so changes made through them show up here.
         */
        public ArrayList<String> creativeViewUrls;
        public ArrayList<String> startUrls;
        public ArrayList<String> firstQuartileUrls;
        public ArrayList<String> midpointUrls;
        public ArrayList<String> thirdQuartileUrls;
        public ArrayList<String> completeUrls;
        public ArrayList<String> closeUrls;
        public ArrayList<String> pauseUrls;
        public ArrayList<String> resumeUrls;
        public ArrayList<String> bufferStartUrls;
        public ArrayList<String> bufferEndUrls;
        public ArrayList<String> muteUrls;
        public ArrayList<String> unmuteUrls;

        public ArrayList<String> getCreativeViewUrls() {
            return creativeViewUrls;
        }

        public ArrayList<String> getStartUrls() {
            return startUrls;
        }

        public ArrayList<String> getFirstQuartileUrls() {
            return firstQuartileUrls;
        }

        public ArrayList<String> getMidpointUrls() {
            return midpointUrls;
        }

        public ArrayList<String> getThirdQuartileUrls() {
            return thirdQuartileUrls;
        }

        public ArrayList<String> getCompleteUrls() {
            return completeUrls;
        }

        public ArrayList<String> getCloseUrls() {
            return closeUrls;
        }

        public ArrayList<String> getPauseUrls() {
            return pauseUrls;
        }

        public ArrayList<String> getResumeUrls() {
            return resumeUrls;
        }

        public ArrayList<String> getBufferStartUrls() {
            return bufferStartUrls;
        }

        public ArrayList<String> getBufferEndUrls() {
            return bufferEndUrls;
        }

        public ArrayList<String> getMuteUrls() {
            return muteUrls;
        }

        public ArrayList<String> getUnmuteUrls() {
            return unmuteUrls;
        }
    }
}
