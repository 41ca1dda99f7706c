/*
 * Stand-in for the OM SDK's VideoEvents: a native session's player events, published through
 * the session's state publisher.
 */
package com.iab.omid.library.fentavio.adsession.video;

import com.iab.omid.library.fentavio.adsession.AdSession;
import com.iab.omid.library.fentavio.adsession.Checks;
import com.iab.omid.library.fentavio.adsession.Owner;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoEvents {

    public final AdSession adSession;

    private VideoEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static VideoEvents createVideoEvents(AdSession adSession) {
        Checks.notNull(adSession, "AdSession is null");
        if (adSession.configuration.videoEventsOwner != Owner.NATIVE) {
            throw new IllegalStateException("Cannot create VideoEvents for JavaScript AdSession");
        }
        if (adSession.isStarted()) {
            throw new IllegalStateException("AdSession is started");
        }
        if (adSession.isFinished()) {
            throw new IllegalStateException("AdSession is finished");
        }
        if (adSession.publisher.videoEvents != null) {
            throw new IllegalStateException("VideoEvents already exists for AdSession");
        }
        VideoEvents events = new VideoEvents(adSession);
        adSession.publisher.videoEvents = events;
        return events;
    }

    public void loaded(VastProperties vastProperties) {
        Checks.notNull(vastProperties, "VastProperties is null");
        Checks.active(adSession);
        adSession.publisher.sendEventWithData("loaded", vastProperties.toJSON());
    }

    public void start(float duration, float videoPlayerVolume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Video duration");
        }
        checkVolume(videoPlayerVolume);
        Checks.active(adSession);
        adSession.publisher.sendEventWithData("start", json("duration", duration, "videoPlayerVolume", videoPlayerVolume));
    }

    public void firstQuartile() {
        publish("firstQuartile");
    }

    public void midpoint() {
        publish("midpoint");
    }

    public void thirdQuartile() {
        publish("thirdQuartile");
    }

    public void complete() {
        publish("complete");
    }

    public void pause() {
        publish("pause");
    }

    public void resume() {
        publish("resume");
    }

    public void bufferStart() {
        publish("bufferStart");
    }

    public void bufferFinish() {
        publish("bufferFinish");
    }

    public void volumeChange(float videoPlayerVolume) {
        checkVolume(videoPlayerVolume);
        Checks.active(adSession);
        adSession.publisher.sendEventWithData("volumeChange", json("videoPlayerVolume", videoPlayerVolume, null, 0));
    }

    private void publish(String event) {
        Checks.active(adSession);
        adSession.publisher.sendEvent(event);
    }

    private static void checkVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid Video volume");
        }
    }

    private static JSONObject json(String key, float value, String key2, float value2) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, (double) value);
            if (key2 != null) {
                json.put(key2, (double) value2);
            }
        } catch (JSONException e) {
            // values are checked above
        }
        return json;
    }
}
