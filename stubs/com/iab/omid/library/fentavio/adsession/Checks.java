/*
 * Stand-in for the OM SDK's argument checks (not public API of the real SDK).
 */
package com.iab.omid.library.fentavio.adsession;

public final class Checks {

    private Checks() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /** A session must be started and not finished before it reports events. */
    public static void active(AdSession session) {
        if (!session.started) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (session.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
    }
}
