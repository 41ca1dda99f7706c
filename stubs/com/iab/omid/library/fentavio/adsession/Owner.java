/*
 * Stand-in for the OM SDK's Owner: who sends an ad session's events.
 */
package com.iab.omid.library.fentavio.adsession;

public enum Owner {
    NATIVE,
    JAVASCRIPT,
    NONE
}
