/*
 * Stand-in for the OM SDK's Partner: the integration's name and version.
 */
package com.iab.omid.library.fentavio.adsession;

public final class Partner {

    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        Checks.notEmpty(name, "Name is null or empty");
        Checks.notEmpty(version, "Version is null or empty");
        return new Partner(name, version);
    }
}
