/*
 * Supplies Open Measurement inputs by building lists of VerificationScriptResource objects and by
 * reading OM JavaScript files from the app's assets into strings. A list holds either one default
 * entry from a fixed vendor key and remote script URL, or one entry per ad-supplied
 * VerificationResource. getOmidJs and getVerificationJs pass fixed asset paths to getJs, which
 * does the reading. Failures are logged or printed and become an empty or shorter list, or a null
 * string, instead of an exception.
 */
package com.fentavio.ads.util;

import android.content.Context;

import com.fentavio.ads.data.VerificationResource;
import com.fentavio.ads.logging.ASLog;

import com.iab.omid.library.fentavio.adsession.VerificationScriptResource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OmidUtil {

    public static final String VENDOR_KEY = "FentaVio";
    public static final String PARTNER_NAME = "com.fentavio.adsdk";
    public static final String OMID_JS_PATH = "omsdk/omsdk-v1.js";
    public static final String OMID_VERIFICATION_JS_PATH = "omsdk/omid-validation-verification-script-v1.js";
    public static final String VERIFICATION_JS_URL = "https://s3-eu-west-1.amazonaws.com/qa-monetization/mobile-sdk/omidsdk/1.2.8/omid-validation-verification-script-v1.js";

    /**
     * The list holds the single default resource, or is empty if building the URL or the resource
     * throws.
     */
    public static List<VerificationScriptResource> getDefaultVerificationScriptResources() {
        List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();

        try {
            URL resourceUrl = new URL(VERIFICATION_JS_URL);
            // A null or empty argument throws IllegalArgumentException, which is caught below.
            VerificationScriptResource verificationScriptResource =
                    VerificationScriptResource.createVerificationScriptResourceWithoutParameters(VENDOR_KEY, resourceUrl);
            verificationScriptResources.add(verificationScriptResource);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return verificationScriptResources;
    }

    /**
     * Decodes the asset as UTF-8 and returns its whole text; any exception, such as a missing
     * asset, is logged with the path and yields null.
     */
    public static String getJs(Context context, String path) {
        try {
            // The reader closes the stream, on success or on failure.
            InputStream is = context.getAssets().open(path);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 16 * 1024)) {
                StringBuilder builder = new StringBuilder();

                char[] buffer = new char[4096];
                int bytesRead = -1;
                // read returns how many chars it filled, or -1 at the end, and only that many are
                // appended so leftovers from an earlier fill are not copied: a 5000-char file is
                // taken as 4096 chars, then 904.
                while ((bytesRead = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, bytesRead);
                }

                return builder.toString();
            }
        } catch (Exception e) {
            ASLog.e("Parsing error for " + path + " " + e.getMessage(), null);
            return null;
        }
    }

    /**
     * getJs already logs and returns null on failure, so a null here means the asset could not be
     * read.
     */
    public static String getOmidJs(Context context) {
        try {
            return getJs(context, OMID_JS_PATH);
        } catch (Exception e) {
            ASLog.e("Parsing error for omsdk: " + e.getMessage(), null);
            return null;
        }
    }

    public static String getVerificationJs(Context context) {
        try {
            return getJs(context, OMID_VERIFICATION_JS_PATH);
        } catch (Exception e) {
            ASLog.e("Parsing error for omsdk: " + e.getMessage(), null);
            return null;
        }
    }

    /**
     * Converts items in order, and the first one with a bad URL or argument ends the loop: three
     * items with a bad second one give a list holding only the first. The argument must not be
     * null.
     */
    public static List<VerificationScriptResource> getVerificationScriptResources(ArrayList<VerificationResource> verificationResources) {
        List<VerificationScriptResource> resources = new ArrayList<>();

        try {
            for (VerificationResource item : verificationResources) {
                VerificationScriptResource verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(item.getKey(),
                        new URL(item.getUrl()),
                        item.getParams());
                resources.add(verificationScriptResource);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return resources;
    }
}
