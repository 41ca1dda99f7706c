/*
 * Stand-in for the OM SDK's Position: where a video ad plays.
 */
package com.iab.omid.library.fentavio.adsession.video;

public enum Position {
    PREROLL,
    MIDROLL,
    POSTROLL,
    STANDALONE
}
