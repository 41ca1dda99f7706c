/*
 * Stand-in for the OM SDK's VastProperties: skip and autoplay settings sent with "loaded".
 */
package com.iab.omid.library.fentavio.adsession.video;

import com.iab.omid.library.fentavio.adsession.Checks;

import org.json.JSONException;
import org.json.JSONObject;

public final class VastProperties {

    public final boolean isSkippable;
    public final Float skipOffset;
    public final boolean isAutoPlay;
    public final Position position;

    private VastProperties(boolean isSkippable, Float skipOffset, boolean isAutoPlay, Position position) {
        this.isSkippable = isSkippable;
        this.skipOffset = skipOffset;
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableVideo(float skipOffset, boolean isAutoPlay, Position position) {
        Checks.notNull(position, "Position is null");
        return new VastProperties(true, skipOffset, isAutoPlay, position);
    }

    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("skippable", isSkippable);
            json.put("skipOffset", skipOffset);
            json.put("autoPlay", isAutoPlay);
            json.put("position", position.name().toLowerCase());
        } catch (JSONException e) {
            // keys are plain and values finite
        }
        return json;
    }
}
