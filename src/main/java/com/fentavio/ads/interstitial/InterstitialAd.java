package com.fentavio.ads.interstitial;

import android.content.Context;

import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.banner.AdView;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.ASAdRequest;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.AdRequestGenerator;
import com.fentavio.ads.data.CustomEvents;
import com.fentavio.ads.data.HTML;
import com.fentavio.ads.data.Video;
import com.fentavio.ads.logging.ASLog;
import com.fentavio.ads.reward.RewardedVideoAd;
import com.fentavio.ads.reward.RewardedVideoAdListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wraps one interstitial placement. A server response is shown either through an HTML AdView or
 * through a non-rewarded RewardedVideoAd, and both paths report events to the single adListener.
 */
public class InterstitialAd {
    public String adUnitId;
    public Context context;
    public AdListener adListener;
    public RewardedVideoAd mRewardedVideoAd;

    public AdView interstitialAdView;
    public boolean loaded;
    public boolean isEndCard = false;
    public AdServerService service;

    /**
     * The Retrofit service is built once per instance and reused for every load on this object.
     */
    public InterstitialAd(Context context) {
        this.context = context;
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://monetization.fentavio.com/api/")
                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        service = retrofit.create(AdServerService.class);
    }

    private RewardedVideoAd createVideoAd(){
        // loaded is set before the video content is passed in, so isLoaded() means the server
        // returned an ad, not that playback is possible.
        loaded = true;
        // The video replaces any earlier HTML ad, so show() plays it.
        destroy();
        interstitialAdView = null;
        mRewardedVideoAd = new RewardedVideoAd(context);
        mRewardedVideoAd.setRewarded(false);
        mRewardedVideoAd.setAdUnitId(adUnitId);
        // Only lifecycle events are forwarded. Reward, start and completion callbacks are ignored
        // because this ad is not rewarded.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                InterstitialAd.this.onInterstitialAdClosed();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                InterstitialAd.this.onInterstitialAdFailedToLoad(errorCode);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                InterstitialAd.this.onInterstitialAdLeftApplication();
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                InterstitialAd.this.onInterstitialAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                InterstitialAd.this.onInterstitialAdOpened();
            }

            @Override
            public void onRewardedVideoStarted() {

            }
        });
        return  mRewardedVideoAd;
    }

    /**
     * Close the interstitial ad.
     *
     */
    public void close(){
        if(interstitialAdView != null){
            interstitialAdView.closeInterstitial();
        } else if (mRewardedVideoAd != null) {
        }
    }

    /**
     * Destroys the interstitial ad view, if there is one.
     */
    public void destroy(){
        if(interstitialAdView != null){
            interstitialAdView.destroy();
        } else if (mRewardedVideoAd != null) {
        }
    }


    /**
     *
     * @return the ad unit id associated with this InterstitialAd instance.
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     *
     * @return true if the interstitial ad has been returned by the ad server, false otherwise.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     *
     * @return true if HTML5 interstitial ad is ready to be shown, false otherwise.
     */
    public boolean isReady() {
        // Readiness is only tracked for the HTML view, so a video-only interstitial always returns
        // false here.
        if(interstitialAdView != null) {
            return interstitialAdView.isInterstitialReady();
        }
        return false;
    }

    /**
     * Request an interstitial ad from the ad server.
     *
     * @param adRequest the AdRequest object for requesting an ad from the ad server.
     */
    public void loadAd(AdRequest adRequest){
        // adUnitId must be set before this call, because it goes into the request URL and the
        // request body.
        String url = adRequest.getRequestURL(context,adUnitId);
        loadAdFromURL(adRequest, url);
    }

    /**
     * Display the HTML5 interstitial ad, or the video ad if there is no HTML5 ad view.
     */
    public void show(){
        // When both an HTML view and a video ad exist, the HTML view takes precedence.
        if(interstitialAdView != null) {
            interstitialAdView.showInterstitial();
        } else if ( mRewardedVideoAd != null) {
            mRewardedVideoAd.show();
        }
    }

    /**
     * Set a listener for interstitial ad events.
     *
     * @param adListener interstitial ad listener.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Requests an ad from the given URL; only works with the sample app id.
     * @param adRequest the AdRequest object for requesting an ad
     * @param simUrl URL to request the ad from
     */
    public void loadShowCaseAd(AdRequest adRequest, String simUrl) {
        // The showcase URL is honored only for the sample app id after initialization. Otherwise
        // the call does nothing and fires no event.
        if(MobileAds.isInitialized() && "fentavio-sample-android-app-id".equals(MobileAds.instance.appId)){
            ASLog.d("Requesting ad for showcase from "+simUrl,null);
            loadAdFromURL(adRequest, simUrl);
        }
    }


    /**
     * Set the ad unit id for the interstitial ad.
     *
     * @param adUnitId the ad unit id for the interstitial ad.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    private void loadAdFromURL(AdRequest adRequest, final String url) throws IllegalArgumentException{

        // When MobileAds is not initialized, this returns without calling the listener, so a
        // caller waiting for onAdFailedToLoad gets no event.
        if(!MobileAds.isInitialized()){
            ASLog.e("You must initialize MobileAds before requesting ad!",null);
            return;
        }

        ASLog.d("Sending Interstitial Ad Request: " + adUnitId,null);
        ASAdRequest asAdRequest = AdRequestGenerator.generateAdRequest(context,adUnitId,1, adRequest, null);

        // Timing starts before enqueue, so the logged elapsed time includes queueing as well as
        // the network round trip.
        final long started = System.currentTimeMillis();

        Call<ASAdResponse> adResponseCall = service.sendAdRequest(url, asAdRequest);
        adResponseCall.enqueue(new Callback<ASAdResponse>() {
            @Override
            public void onResponse(Call<ASAdResponse> call, Response<ASAdResponse> response) {
                long finished = System.currentTimeMillis();
                long timeElapsed = finished - started;
                ASLog.d("Ad Response Received: " + adUnitId+" elapsed time "+timeElapsed,null);
                if (response.isSuccessful()) {
                    // isSuccessful() covers every 2xx status, so 204 must be caught here. It maps
                    // to error code 3 (no fill), while any other 2xx and an empty 200 body map to
                    // 0.
                    switch (response.raw().code()){
                        case 200: {
                            if(response.body() != null) {
                                renderAd(response.body());
                            } else {
                                ASLog.e("Unexpected ad response",null);
                                onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                            }
                        } break;
                        case 204: {
                            ASLog.e("No fill from ad server",null);
                            onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        }break;
                        default: {
                            ASLog.e("Received unexpected HTTP response code: " + response.raw().code(),null);
                            onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }break;
                    }
                } else {
                    ASLog.e("Received error HTTP response code: " + response.raw().code(),null);
                    onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ASAdResponse> call, Throwable t) {
                ASLog.e("Ad Request Failed: "+t.getMessage()+" : " + adUnitId,null);
                // Transport failures such as no network or timeouts report code 2, which keeps
                // them apart from server-side outcomes.
                onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });

    }

    /**
     * Callback when the ad has been closed.
     */
    private void onInterstitialAdClosed() {
        // With no listener set, events are dropped and not queued for a later listener.
        if (adListener != null) {
            if(!isEndCard){
                ASLog.d("Firing onAdClosed event",null);
            }
            adListener.onAdClosed();
        }
    }

    /**
     * Callback when the ad has failed to load.
     */
    private void onInterstitialAdFailedToLoad(int errorCode) {
        if (adListener != null) {
            if(!isEndCard){
                ASLog.d("Firing onAdFailedToLoad event",null);
            }
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    /**
     * Callback when the ad's associated application is suspended.
     */
    private void onInterstitialAdLeftApplication() {
        if (adListener != null) {
            if(!isEndCard){
                ASLog.d("Firing onAdLeftApplication event",null);
            }
            adListener.onAdLeftApplication();
        }
    }

    /**
     * Callback when the ad is loaded and ready.
     */
    private void onInterstitialAdLoaded() {
        if (adListener != null) {
            if(!isEndCard){
                ASLog.d("Firing Interstitial onAdLoaded event",null);
            }
            adListener.onAdLoaded();
        }
    }

    /**
     * Callback when the ad has been displayed to user.
     */
    private void onInterstitialAdOpened() {
        if (adListener != null) {
            if(!isEndCard){
                ASLog.d("Firing onAdOpened event",null);
            }
            adListener.onAdOpened();
        }
    }

    /**
     * Renders the ad response once it is obtained from Ad Server
     * @param asAdResponse response obtained from Ad Server
     */
    private void renderAd(ASAdResponse asAdResponse){
        if(asAdResponse.getHtml() != null){
            // An HTML payload whose format is "VIDEO" takes the video path. The null check runs
            // first because getFormat() may be absent.
            if( asAdResponse.getHtml().getFormat() != null && asAdResponse.getHtml().getFormat().equals("VIDEO")) {
                renderVideoAd(asAdResponse.getHtml());
            } else {
                renderHTMLAd(asAdResponse.getHtml());
            }

        } else if(asAdResponse.getVideo() != null) {
            renderVideoAd(asAdResponse.getVideo());
        } else {
            ASLog.e("Unexpected ad response",null);
            onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    /**
     * When the ad request is HTML type, creates the ad view and renders it.
     * @param html ad obtained from Ad Server
     */
    private void renderHTMLAd(HTML html) {
        // If markup, click URL or impression URL is null, nothing renders and the load fails
        // with code 0. loaded also stays unchanged.
        if(html.getMarkup() != null && html.getClickURL() != null && html.getImpressionURL() != null) {
            renderAd(html.getMarkup(), html.getClickURL(), html.getImpressionURL(), false, html.getCustomEvents());
        } else {
            onInterstitialAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    private void renderVideoAd(Video video){
        // Each video render replaces mRewardedVideoAd with a new instance.
        mRewardedVideoAd = createVideoAd();
        mRewardedVideoAd.videoAdLoaded(video);

    }

    /**
     * When the HTML ad has VIDEO format, creates the video ad and loads it.
     * @param html ad obtained from Ad Server
     */
    private void renderVideoAd(HTML html) {
        mRewardedVideoAd = createVideoAd();
        mRewardedVideoAd.videoAdLoaded(html);
    }

    public void renderAd(String creativeContent, String creativeClickUrl, String viewTrackingUrl, boolean endCard, CustomEvents customEvents){
        // isEndCard only suppresses the debug log lines in the event forwarders. The listener is
        // still notified either way.
        isEndCard = endCard;
        // loaded becomes true as soon as a creative is handed over, before the view reports
        // onAdLoaded. Use isReady() to check display readiness.
        loaded = true;
        // Each render creates a fresh AdView and destroys any earlier one.
        destroy();
        interstitialAdView = new AdView(context,true);
        interstitialAdView.setAdUnitId(adUnitId);
        interstitialAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                InterstitialAd.this.onInterstitialAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                InterstitialAd.this.onInterstitialAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                InterstitialAd.this.onInterstitialAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                InterstitialAd.this.onInterstitialAdLoaded();
            }

            @Override
            public void onAdOpened() {
                InterstitialAd.this.onInterstitialAdOpened();
            }
        });
        interstitialAdView.renderAd(creativeContent, creativeClickUrl, viewTrackingUrl,endCard,customEvents);
    }
}
