/*
 * Stand-in for the OM SDK's VerificationScriptResource: a verification script and its vendor.
 */
package com.iab.omid.library.fentavio.adsession;

import java.net.URL;

public final class VerificationScriptResource {

    public final String vendorKey;
    public final URL resourceUrl;
    public final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String verificationParameters) {
        Checks.notEmpty(vendorKey, "VendorKey is null or empty");
        Checks.notNull(resourceUrl, "ResourceURL is null");
        Checks.notEmpty(verificationParameters, "VerificationParameters is null or empty");
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(
            String vendorKey, URL resourceUrl) {
        Checks.notEmpty(vendorKey, "VendorKey is null or empty");
        Checks.notNull(resourceUrl, "ResourceURL is null");
        return new VerificationScriptResource(vendorKey, resourceUrl, null);
    }
}
