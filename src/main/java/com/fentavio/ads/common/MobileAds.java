/*
 * Holds the SDK-wide singleton, which the static initialize creates once and then reuses. It
 * builds a Retrofit client against the API base URL. It compares the SDK version stored in default
 * shared preferences with the running one to decide which init events to send. Both events are
 * enqueued asynchronously: the SDK event records the version on success, and the session response
 * installs the server Conf. The banner, network-order and video getters read that Conf and fall
 * back to fixed defaults until one arrives.
 */
package com.fentavio.ads.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fentavio.ads.BuildConfig;
import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.data.AdNetwork;
import com.fentavio.ads.data.Conf;
import com.fentavio.ads.data.PingParams;
import com.fentavio.ads.data.SessionInitResponse;
import com.fentavio.ads.gps.GpsHelper;
import com.fentavio.ads.gps.Identifier;
import com.fentavio.ads.logging.ASLog;
import com.fentavio.ads.util.Helper;
import com.iab.omid.library.fentavio.Omid;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MobileAds {

    public static final String SAMPLE_APP_ID = "fentavio-sample-android-app-id";
    public static final ArrayList<String> TEST_APP_ID_LIST = new ArrayList<>(Arrays.asList(
            SAMPLE_APP_ID));

    public static final String EVENT_TYPE_INITIALIZED = "initialized";
    public static final String EVENT_TYPE_UPGRADED = "upgraded";

    // Constant shared preference key values
    public static final String SHARED_PREF_SDK_VERSION = "SDK_VERSION";

    public static final long DEFAULT_LOCATION_REFRESH_TIME_MILLIS = 60000;

    public static final String SAMPLE_AD_UNIT_ID = "fentavio-sample-ad-unit-id";

    /**
     * Null until the first static initialize call, and getAppId dereferences it, so callers must
     * initialize first.
     */
    public static MobileAds instance;
    public String appId;

    public Context context;
    public AdServerService service;
    public volatile static long sMinimumLocationRefreshTimeMillis = DEFAULT_LOCATION_REFRESH_TIME_MILLIS;
    /**
     * Held in memory on this instance only. It is set by the first session response of any status,
     * so each new process sends one session event again.
     */
    public boolean sessionInitialized = false;
    /**
     * Volatile so that threads calling the getters see the Conf published by setConf. It stays
     * null until a session response carries a Conf.
     */
    public volatile Conf conf;

    public boolean omidActivated = false;

    public MobileAds(Context context, final String appId) {

        this.context = context;
        this.appId = appId;
        // The base URL serves only the relative endpoints, because calls that pass a full URL
        // through @Url ignore it.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(BuildConfig.API_URL);
        builder.addConverterFactory(GsonConverterFactory.create());
        this.service = builder.build().create(AdServerService.class);
    }



    private PingParams generatePingParams(String eventType) {

        return PingParams.generate(this.context, this.appId, eventType);
    }


    private void activateOmid() {
        if (!omidActivated) {
            try {
                // Passes the library's own version as the API version. On IllegalArgumentException
                // omidActivated stays false, so the next initialize call tries again.
                Omid.activateWithOmidApiVersion(Omid.getVersion(), context.getApplicationContext());
                omidActivated = true;
                ASLog.d("Omid SDK activated successfully", null);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private String getLatestSDKVersion() {

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A null result means no version was ever written, and initialize and
        // sendInitializeSDKIfNeeded both treat that as a first run.
        return preferences.getString(SHARED_PREF_SDK_VERSION, null);
    }

    public static long getMinimumLocationRefreshTimeMillis() {

        return sMinimumLocationRefreshTimeMillis;
    }


    public static String getSDKVersion() {

        return Helper.getSDKVersion();
    }

    public static void initialize(Context context, final String appId) {

        // Only the first call creates the instance. Later calls keep its original context and
        // appId and ignore their arguments, but they still rerun instance.initialize() and the
        // advertising info fetch.
        if (instance == null) {

            ASLog.d(new StringBuilder("AdVendor Mobile Ads Initialized With ID : ").append(appId).append(" v")
                    .append(Helper.getSDKVersion()).toString(), null);
            ASLog.d("Use AdRequest.Builder.addTestDevice(\""+Helper.generateUniqueID(context)+"\") to get test ads on this device.", null);

            // Create Instance
            instance = new MobileAds(context, appId);

        }

        // Init
        instance.initialize();

        // Fetch advertising info
        new Identifier(context)
                .getAdvertisingInfo();
    }
    public static boolean isInitialized(){
       return instance != null ? true : false;
    }

    /**
     * Returns the shared MobileAds instance, or null before initialization.
     *
     * @return the MobileAds instance
     */
    public static MobileAds getInstance() {
        return instance;
    }

    public static String getAppId() {

       // Throws NullPointerException if called before initialize, because instance is still null.
       return instance.appId;
    }

    /**
     * Chooses init events from the stored version. For example, stored 1.3.0 with current 1.4.0
     * sends upgraded plus a session, and equal versions send only a session. No stored version
     * sends initialized plus a session, but only if an advertising ID is present. OMID activation
     * follows every branch.
     */
    private void initialize() {

        // Check for latest SDK Version
        String currentSDKVersion = Helper.getSDKVersion();
        String latestSDKVersion = getLatestSDKVersion();

        ASLog.d("Current SDK Version: " + currentSDKVersion + "  Latest SDK Version: " + latestSDKVersion, null);

        // Test app IDs never send init events. Writing the version here makes
        // sendInitializeSDKIfNeeded send nothing afterwards.
        if(isTestAppId()){

            ASLog.d(new StringBuilder("Test app id detected : ").append(this.appId).toString(), null);

            if(GpsHelper.getAdvertisingId(context).isEmpty()){
                ASLog.d("Wait for AdvertisingId", null);
            }

            writeLatestSDKVersion();

        }else if (latestSDKVersion == null) {

            // App is just installed and SDK is called for first time
            if(GpsHelper.getAdvertisingId(context).isEmpty()){
                // Without an advertising ID nothing is sent or written, so the stored version
                // stays null and sendInitializeSDKIfNeeded can send both events later.
                ASLog.d("Wait for AdvertisingId", null);
            }else{
                sendInitializeSDK(EVENT_TYPE_INITIALIZED);
                sendInitializeSession();
            }




        } else if (!currentSDKVersion.equals(latestSDKVersion)) {

            // Session should be reinitialized for every new release
            sendInitializeSDK(EVENT_TYPE_UPGRADED);
            sendInitializeSession();
        } else {

            // SDK initialized prior to this
            sendInitializeSession();
        }

        // Activate OMID
        activateOmid();

    }

    public static void setLogEnabled(boolean enabled){

        // Raising the level before logging, and logging before switching it off, lets both
        // messages print.
        if(enabled) {
            ASLog.LOG_HANDLER.setLevel(Level.ALL);
            ASLog.d("SDK Log Enabled", null);
        }else{
            ASLog.d("SDK Log Disabled", null);
            ASLog.LOG_HANDLER.setLevel(Level.OFF);
        }
    }
    public static void setLogLevel(Level level){

        ASLog.LOG_HANDLER.setLevel(level);
    }

    public boolean isTestAppId() {

        // Only an exact match with SAMPLE_APP_ID counts as a test app.
        if (TEST_APP_ID_LIST.contains(this.appId)) {
            return true;
        }
        return false;
    }

    private void sendInitializeSDK(String eventType) {

        ASLog.d("Sending Initialize SDK Event " + eventType, null);
        Call<ResponseBody> requestCall =
                this.service
                        .sendSDKInitialize(
                                PingParams.generate(context, this.appId, eventType)
                        );
        // Enqueued, so this method returns before the server answers. The version is written only
        // from the callback.
        requestCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ASLog.e("Failed to Sent Initialize SDK!", null);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                //Write Latest SDK Version to shared preferences
                if (response.isSuccessful()) { // an error status is a lost event, sent again later
                    writeLatestSDKVersion();
                }

                ASLog.d("Initialize SDK Event Successfully!", null);
            }
        });

    }

    private void sendInitializeSession() {

        //If not sent
        if(!sessionInitialized) {

            ASLog.d("Sending Initialize Session Event", null);

            Call<SessionInitResponse> requestCall =
                    this.service
                            .sendSessionInitialize(
                                    generatePingParams(null)
                            );
            // The flag checked above is set only inside this callback, not when the call is
            // enqueued.
            requestCall.enqueue(new Callback<SessionInitResponse>() {

                @Override
                public void onFailure(Call<SessionInitResponse> call, Throwable t) {
                    ASLog.e("Failed to Sent Initialize Session!", null);
                }

                @Override
                public void onResponse(Call<SessionInitResponse> call, Response<SessionInitResponse> response) {

                    ASLog.d("Initialize Session Event Sent Successfully!", null);
                    // Any HTTP response, error statuses included, marks the session as sent. Only
                    // onFailure leaves the flag false for a later call.
                    sessionInitialized = true;
                    // Retrofit's body() is null for error statuses, so Conf is replaced only by a
                    // successful response that carries one; otherwise the earlier Conf stays.
                    if(response.body() != null && response.body().getConf() != null){
                        setConf(response.body().getConf());
                    }
                }
            });
        }
    }

    public int getBannerRefreshInterval(){
        if(conf != null){
            // Conf's value is returned as is, zero included. The 60000 default applies only while
            // no Conf has been received.
            return conf.getBannerRefreshInterval();
        }else{
            return 60000;
        }
    }

    public ArrayList<AdNetwork> getNetworkOrder(){
        // A null Conf or an empty list falls back to a list holding only FENTAVIO, so callers
        // always get at least one network.
        if(conf != null && conf.getNetworkOrder().size()>0){
            return conf.getNetworkOrder();
        }else{
            return new ArrayList<>(Arrays.asList(AdNetwork.FENTAVIO));
        }
    }

    /**
     * Sends only while no version has been recorded, for example after initialize skipped the
     * events because the advertising ID was empty.
     */
    public void sendInitializeSDKIfNeeded(){

        ASLog.d("Send Initialize SDK If Needed", null);
        String latestSDKVersion = getLatestSDKVersion();
        if (latestSDKVersion == null) {
            sendInitializeSDK(EVENT_TYPE_INITIALIZED);
            sendInitializeSession();
        }
    }

    // Sets latest SDK version to local storage
    private void writeLatestSDKVersion() {

        String currentSDKVersion = Helper.getSDKVersion();
        ASLog.d("Writing Latest SDK Version to Shared Pref V" + currentSDKVersion, null);

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SHARED_PREF_SDK_VERSION, currentSDKVersion);
        // apply() writes to disk asynchronously, but later reads of the same preferences in this
        // process already see the new value.
        editor.apply();
    }

    /**
     * A null argument leaves the current Conf in place.
     */
    private synchronized void setConf(Conf conf){
        if(conf != null) {
            ASLog.d("Setting Conf to " + conf.toString(), null);
            this.conf = conf;
        }
    }

    public boolean isBannerAutoLoadEnabled() {

        if(conf != null){
            return conf.isBannerAutoLoadEnabled();
        }
        // Stays enabled until a Conf arrives.
        return true;
    }

    //region VIDEO CONFIGS
    public int getVideoDefaultRewardTime(){
        // Unlike the banner interval, a zero or negative value from Conf is replaced here by the
        // default of 15000.
        if(conf != null && conf.getVideoDefaultRewardTime() > 0){
            return conf.getVideoDefaultRewardTime();
        }else{
            return 15000;
        }
    }
    public int getVideoDefaultSkipTime(){
        // Applies the same rule, with a default of 5000.
        if(conf != null && conf.getVideoDefaultSkipTime() > 0){
            return conf.getVideoDefaultSkipTime();
        }else{
            return 5000;
        }
    }
    //endregion
}
