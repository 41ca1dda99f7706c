/*
 * Stand-in for the OM SDK's AdSessionContext: partner, OM SDK script and verification scripts.
 */
package com.iab.omid.library.fentavio.adsession;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {

    public final Partner partner;
    public final String omidJsScriptContent;
    public final List<VerificationScriptResource> verificationScriptResources;
    public final String customReferenceData;

    private AdSessionContext(Partner partner, String omidJsScriptContent,
                             List<VerificationScriptResource> verificationScriptResources, String customReferenceData) {
        this.partner = partner;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = new ArrayList<>(verificationScriptResources);
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String customReferenceData) {
        Checks.notNull(partner, "Partner is null");
        Checks.notNull(omidJsScriptContent, "OM SDK JS script content is null");
        Checks.notNull(verificationScriptResources, "VerificationScriptResources is null");
        return new AdSessionContext(partner, omidJsScriptContent, verificationScriptResources, customReferenceData);
    }
}
