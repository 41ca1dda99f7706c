/*
 * Declares the Retrofit endpoints the SDK calls, and MobileAds builds their implementation with a
 * Gson converter and the API base URL. Methods taking @Url send to the full URL they are given and
 * ignore the base URL. The two initialize calls post PingParams to paths relative to the base.
 */
package com.fentavio.ads.api;

import com.fentavio.ads.data.ASAdRequest;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.PingParams;
import com.fentavio.ads.data.SessionInitResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AdServerService {

    public static final String DUMMY_BASE_URL = "http://advendor.example";

    // Send ad request
    @Headers({
            "Content-Type: application/json"
    })
    @POST
    Call<ASAdResponse> sendAdRequest(@Url String url, @Body ASAdRequest asAdRequest);

    @Headers({
            "Content-Type: application/json"
    })
    @GET
    Call<ResponseBody> sendVideoTrackingEvent(@Url String url);

    @Headers({
            "Content-Type: application/json"
    })
    @GET
    Call<ResponseBody> get(@Url String url);

    @Headers({
            "Content-Type: application/json"
    })
    @GET
    Call<ResponseBody> sendImpression(@Url String url);

    /**
     * This relative path is resolved against the base URL, giving API_URL followed by
     * initialize/sdk.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("initialize/sdk")
    Call<ResponseBody> sendSDKInitialize(@Body PingParams pingParams);

    /**
     * This is the only initialize call whose body Gson parses into a typed response.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("initialize/session")
    Call<SessionInitResponse> sendSessionInitialize(@Body PingParams pingParams);

}
