/*
 * Stand-in for the OM SDK's AdEvents: reports the impression of a session.
 */
package com.iab.omid.library.fentavio.adsession;

public final class AdEvents {

    public final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        Checks.notNull(adSession, "AdSession is null");
        if (adSession.publisher.adEvents != null) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        AdEvents events = new AdEvents(adSession);
        adSession.publisher.adEvents = events;
        return events;
    }

    public void impressionOccurred() {
        Checks.active(adSession);
        adSession.publisher.sendEvent("impression");
    }
}
