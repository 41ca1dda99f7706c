/*
 * Initializes the SDK when the app process starts, using a content provider that the platform
 * creates without any app code calling it. onCreate stores the Application, getAppID reads the app
 * ID from the manifest meta-data, and initializeSDK passes that ID to MobileAds.initialize. When
 * no ID is found, initializeSDK throws only if forceBackgroundInit is set and otherwise does
 * nothing. The provider serves no data.
 */
package com.fentavio.ads.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.fentavio.ads.common.MobileAds;

/**
 * <p>
 * The {@link FentaVioAdsInitProvider} class initializes the SDK from a content provider.
 * </p>
 */
public class FentaVioAdsInitProvider extends ContentProvider {
    /**
     * Assigned in onCreate, which must happen before getAppID and initializeSDK read it.
     */
    public Application context;
    /**
     * A missing app ID throws only when this is true; with the default false, initialization is
     * silently skipped.
     */
    public boolean forceBackgroundInit = false;



    /**
     * This method returns the app ID from the meta-data of the AndroidManifest.xml file.
     */
    private String getAppID() {
        // Stays null if the package lookup fails, if the manifest has no meta-data bundle, or if
        // the key is absent; Bundle.getString also yields null when the stored value is not a
        // string.
        String appID = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    appID = metaData.getString("com.fentavio.ads.APPLICATION_ID");
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // The lookup failure is only printed, and the method then returns null instead of
            // rethrowing.
            e.printStackTrace();
        }

        return appID;
    }

    /**
     * This initializes the SDK.
     */
    private void initializeSDK() {
        String appID = getAppID();

        if (appID != null) {
            MobileAds.initialize(context, appID);
        } else if (forceBackgroundInit) {
            throw new IllegalStateException("\n\n******************************************************************************\n" +
                    "* Northwind Ads SDK was initialized incorrectly. Northwind publishers        *\n" +
                    "* should follow the instructions here:                                       *\n" +
                    "* https://docs.northwind.example/ads-sdk-android                             *\n" +
                    "* to add a valid App ID inside the AndroidManifest.                          *\n" +
                    "******************************************************************************\n\n");
        }
    }

    private void registerLifeCycle() {
    }

    /**************************************************************************************************************************
     * Override methods of ContentProvider
     *************************************************************************************************************************/


    @Override
    public boolean onCreate() {
        // The cast assumes the provider's context is the Application instance; it runs before
        // initializeSDK because that method reads this field.
        context = (Application) getContext();
        initializeSDK();
        return false;
    }

    /**
     * Every data operation is inert: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    @Override
    public Cursor query(
            final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {
        return null;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(
            final Uri uri,
            final String selection,
            final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(
            final Uri uri,
            final ContentValues values,
            final String selection,
            final String[] selectionArgs) {
        return 0;
    }

}
