package com.fentavio.ads.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.fentavio.ads.logging.ASLog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

import retrofit2.Response;

public class Helper {


	public static final String ADNETWORK_BASE_URL = "http://api.adserver.example/";
    public static final String PLATFORM = "Android";


    /**
     *
     * Generates a unique ID.
     *
     * @return a String representing a random UUID
     */
    public static String generateUniqueID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The ID of this device, as logged at initialization and matched against
     * AdRequest.Builder.addTestDevice: Base64 of "appsm-" and the android id.
     */
    public static String generateUniqueID(Context context) {
        return Base64.encodeToString(("appsm-" + getAndroidID(context)).getBytes(), Base64.NO_WRAP);
    }

    /**
     * True when the build properties are those of an emulator image.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }

    /**
     *
     * This is a utility for calculating MD5 hash for a given input
     *              Essentially converts the input into byteArray and uses message digest to get the
     *              MD5 string value for that
     *
     * @return Returns String value of the MD5 hash for a given input string
     */

    public static String MD5(String text) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes() with no charset uses the platform default encoding, so non-ASCII input
			// can hash differently from SHA1, which uses UTF-8.
			byte[] array = md.digest(text.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading one, so
				// each byte becomes exactly two digits, for example 0x0a gives "10a" and then
				// "0a".
				sb.append(Integer.toString((array[i] & 0xFF) + 0x100, 16)
						.substring(1));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
		// Reached only when the MD5 algorithm is unavailable; callers must handle a null result.
		return null;
	}

    /**
     *
     * This is a utility for calculating SHA-1 hash for a given input
     *
     * @return Returns String value of the SHA-1 hash for a given input string
     */

    public static String SHA1(String text) {

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
            // Hashes the UTF-8 bytes; a null text throws inside the try and makes the method
            // return null.
            md.update(text.getBytes("UTF-8"));
            byte[] digest = md.digest();
            return byteArrayToString(digest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * This method works as utility to convert a given byteArray into String
     *                 The result is used to convert the SHA-1 hash byte array into the string equivalent
     *
     * @return Returns String value of input byte array
     */

    public static String byteArrayToString(byte[] data) {
        StringBuilder sb = new StringBuilder();

        for(byte b: data) {
            // The mask 0xff turns a negative byte into 0 to 255, so -1 prints as "ff" rather than
            // a sign-extended value.
            sb.append(String.format(Locale.getDefault(), "%02x", b&0xff));
        }
        return sb.toString();
    }

    /**
     *
     * This method provide wrap around to return the value of android id associated
     *                  with the device
     *
     * @return Returns String value of the android id for device
     */

    public static String getAndroidID(Context context) {

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     *
     * This method presents a wrap around to get the MD5 hash of the android id
     *
     * @return Returns String value of the android id MD5 for a given device
     */

    public static String getAndroidIDMD5(Context context) {

		// The ANDROID_ID lookup can return null, and MD5 would then throw a NullPointerException
		// instead of returning null.
		return MD5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     *
     * This method presents a wrap around to get the SHA-1 hash of the android id
     *
     * @return Returns String value of the android id SHA-1 hash for a given device
     */
    public static String getAndroidIDSHA1(Context context){
        // Unlike MD5, a null ID gives null here, because the exception is caught.
        return SHA1(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     *
     * This method returns the value of the app SDK version being used
     *
     * @return Returns String for the SDK version
     */

    public static String getSDKVersion() {
    	// This differs from CommonConstants.SDK_VERSION; callers get whichever one they call.
    	return "1.4.0";
	}

    /**
     *
     * This method presents a wrap around to get the OS version identifier on the device
     *
     * @return Returns String for the OS version of the platform
     */

    public static String getOSVersion(){
        return Build.VERSION.RELEASE;
    }


    /**
     *
     * This method presents a wrap around to get the Bundle identifier ie package name of the app integrated
     *
     * @return Returns String for the app bundle identifier
     */


    public static String getAppBundle(Context context){
        return context.getPackageName();
    }

    /**
     *
     * This method presents a wrap around to get the app version for the app integrated
     *
     * @return Returns String for the version of the app
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback returned when this package cannot be found; versionName itself may also be
        // null.
        return "0.0.0";
    }

    /**
     *
     * This method presents a wrap around to check weather a given permission has been granted or not
     *
     * @return Returns boolean state for true/false weather the permission has been granted or not
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        boolean isGranted = false;
        try {
            // Any exception from the check is swallowed and reported as not granted.
            int permissionStatus = ContextCompat.checkSelfPermission(context, permission);
            isGranted = (permissionStatus == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
        }
        return isGranted;
    }

    /**
     *
     * This method finds out the network country for the device and based on that the country code,
     *                  falling back to the locale settings
     *
     * @return Returns String for the 3 letter code for a country, or null if none is available
     */

    public static String getCountryCode(Context context) {
        String countryISO = null;

        // If there is network country code get it from network.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String networkCountryISO = telephonyManager.getNetworkCountryIso();

        if (networkCountryISO != null && !networkCountryISO.isEmpty()) {
            // A Locale with an empty language carries only the network's two-letter country code,
            // so getISO3Country maps it to three letters, for example "us" gives "USA".
            Locale forCountry = new Locale("", networkCountryISO);
            // getISO3Country throws MissingResourceException for a code it cannot map, which
            // leaves the result null.
            try {
                countryISO = forCountry.getISO3Country();
            } catch (MissingResourceException e) {
            }
        } else {
            // If network country code not available get it from locale settings.
            Locale currentLocale = context.getResources().getConfiguration().locale;
            if (currentLocale != null) {
                // A locale with no country gives an empty string here, not null.
                countryISO = currentLocale.getISO3Country();
            }

        }

        return countryISO;
    }

    /**
     *
     * This method presents a wrap around to generate a unique ad impression ID
     *
     * @return Returns String for the unique impression id
     */

    public static String generateUniqueImpressionID(){
        return generateUniqueID();
    }

    /**
     *
     * This method presents a wrap around to generate a unique ad request ID
     *
     * @return Returns String for the unique ad request id
     */
    public static String generateAdRequestUniqueID(){
        return generateUniqueID();
    }

    /**
     *
     * This method logs the result of an impression event call, including the response body when available
     *
     * @param response the impression event response, may be null
     */
    public static void logImpressionResponse(Response<ResponseBody> response) {

        if (response != null) {
            if (response.body()!= null) {

                try {
                    ResponseBody responseBody = response.body();

                        // Read the whole body with its charset and close the source afterwards.
                        String result = responseBody.string();

                    // The status code is logged with the body.
                    ASLog.d("Impression Event Sent Successfully! " + response.code() + " " + result, null);


                     } catch (IOException e) {
                    e.printStackTrace();
                    ASLog.e("Impression Event Sent Successfully! But can't parse body " + response.code(), null);
                }
            } else {
                ASLog.e("Impression Event Sent Successfully! But body is null " + response.code(), null);
            }
        } else {
            ASLog.e("Impression Event Sent Successfully! But response is null", null);
        }
    }
}
