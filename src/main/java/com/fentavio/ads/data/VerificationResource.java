package com.fentavio.ads.data;

import java.io.Serializable;

/**
 * An Open Measurement verification script named by a video ad.
 */
public class VerificationResource implements Serializable {

    public String key;
    public String url;
    /**
     * Kept as one raw string; nothing here parses it.
     */
    public String params;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }
}
