/*
 * Stand-in for the OM SDK's AdSessionConfiguration: who owns impressions and video events.
 */
package com.iab.omid.library.fentavio.adsession;

public final class AdSessionConfiguration {

    public final Owner impressionOwner;
    public final Owner videoEventsOwner;
    public final boolean isolateVerificationScripts;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(
            Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        Checks.notNull(impressionOwner, "Impression owner is null");
        if (impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("Impression owner is none");
        }
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner, isolateVerificationScripts);
    }
}
