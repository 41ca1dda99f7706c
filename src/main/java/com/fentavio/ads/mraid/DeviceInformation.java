/*
 * Gathers device, locale, carrier and app facts for ad requests and keeps them in one lazily
 * created shared instance. The constructor reads every value once from the given Context, so later
 * calls to getInstance return those first readings. The user-agent string is handled apart: a
 * caller gets an immediate fallback while the WebView default is fetched on the main thread into a
 * static cache.
 */
package com.fentavio.ads.mraid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInformation {
    public static DeviceInformation instance = null;
    public static String sUserAgent;
    public final String mAdPosition = "-1x-1";
    public final String msdkVersion = "5.3.4";
    public String mDeviceMake = null;
    public String mDeviceModel = null;
    public String mDeviceOSName = null;
    public String mDeviceOSVersion = null;
    public String mApplicationName = null;
    public String mApplicationVersion = null;
    public String mPackageName = null;
    public String mPageURL = null;
    public String mDeviceCountryCode = null;
    public String mCarrierName = null;
    public String mDeviceAcceptLanguage = null;
    public String mDeviceScreenResolution = null;
    public double mDeviceTimeZone = 0;
    public int mJavaScriptSupport = 1;
    public int mAdVisibility = 0;
    public int mInIframe = 0;
    /**
     * Until the static cache is filled, every call returns the system property or the SDK string
     * and starts another background fetch.
     */
    public static String getUserAgent(final Context context) {
        String userAgent = sUserAgent;
        if (userAgent == null) {
            userAgent = "FentaVio Android SDK " + "v" + "5.3.4";
            // The SDK string survives only if reading the system property throws.
            try {
                userAgent = System.getProperty("http.agent");
            } catch (final Exception e) {
            }
            // The WebView user agent is resolved asynchronously on the main thread and cached for later calls
            new Thread(new Runnable() {
                public void run() {
                    // The worker thread does nothing but post to the main looper, which the
                    // WebView settings call runs on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            sUserAgent = WebSettings.getDefaultUserAgent(context);
                        }
                    });
                }
            }).start();
        }
        return userAgent;
    }

    /**
     * Synchronized so only one instance is built; the Context passed on later calls is ignored.
     */
    public static synchronized DeviceInformation getInstance(final Context context) {
        if (instance == null) {
            instance = new DeviceInformation(context);
        }
        return instance;
    }
    public DeviceInformation(final Context context) {
        mDeviceMake = Build.MANUFACTURER;
        mDeviceModel = Build.MODEL;
        mDeviceOSName = "Android";
        mDeviceOSVersion = Build.VERSION.RELEASE;
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // Gives width then height in pixels, e.g. "1080x1920".
        mDeviceScreenResolution = display.getWidth() + "x" + display.getHeight();
        final Calendar calendar = Calendar.getInstance();
        final TimeZone timeZone = calendar.getTimeZone();
        final double tzOffset = (double) timeZone.getRawOffset();
        // Converts the raw offset from milliseconds to hours, ignoring daylight saving: 19,800,000
        // / 3,600,000 gives 5.5.
        mDeviceTimeZone = tzOffset / (60 * 60 * 1000);

        mDeviceAcceptLanguage = Locale.getDefault().toString();

        final TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));

        mCarrierName = telephonyManager.getNetworkOperatorName();

        // On CDMA phones this block is skipped and the country code stays null.
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            String iso3Country;
            String countryCode = telephonyManager.getNetworkCountryIso();

            // An empty network country falls back to the SIM's country.
            if (countryCode.length() <= 0) {
                countryCode = telephonyManager.getSimCountryIso();
            }

            final Locale locale = new Locale(Locale.getDefault().getLanguage(), countryCode);

            // Turns the two-letter code into the three-letter form, e.g. "us" becomes "USA".
            iso3Country = locale.getISO3Country();

            mDeviceCountryCode = iso3Country;
        }
        PackageInfo packageInfo = null;
        final PackageManager pm = context.getPackageManager();
        // If any step here throws, the name, package and version fields stay null from that step
        // on and the stack trace is printed.
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            mApplicationName = packageInfo.applicationInfo.loadLabel(pm).toString();
            mPackageName = context.getPackageName();
            mApplicationVersion = packageInfo.versionName;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
