package com.fentavio.ads.data;

import java.io.Serializable;

/**
 * An HTML ad; a format of "VIDEO" marks markup that plays a video in the web player.
 */
public class HTML implements Serializable {

    public String format;
    /**
     * A null markup counts as a failed load in AdView, even on HTTP 200.
     */
    public String markup;
    /**
     * When set, AdView opens it for every navigation instead of the URL navigated to.
     */
    public String clickURL;
    public String impressionURL;
    public CustomEvents customEvents;

    public String getFormat() {
        return format;
    }

    public String getMarkup() {
        return markup;
    }

    public String getClickURL() {
        return clickURL;
    }

    public String getImpressionURL() {
        return impressionURL;
    }

    public CustomEvents getCustomEvents() {
        return customEvents;
    }
}
