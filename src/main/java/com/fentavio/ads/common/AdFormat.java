/*
 * Holds three string constants that name ad formats; instances carry no state.
 */
package com.fentavio.ads.common;

public class AdFormat {

    public AdFormat() {

    }

    public static final String HTML = "HTML";
    public static final String PLAYABLE = "PLAYABLE";
    public static final String VIDEO = "VIDEO";

}
