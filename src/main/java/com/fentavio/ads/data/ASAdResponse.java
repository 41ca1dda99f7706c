package com.fentavio.ads.data;

/**
 * Reply to an ad request: an HTML ad or a video ad.
 */
public class ASAdResponse {

    /**
     * Null when the reply has no HTML ad; AdView then reports a failure.
     */
    public HTML html;
    public Video video;

    public HTML getHtml() {
        return html;
    }

    public Video getVideo() {
        return video;
    }
}
