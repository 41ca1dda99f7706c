/*
 * Loads a rewarded ad from the ad server through a Retrofit service, keeps either a video or an
 * HTML payload, and presents it by starting a player activity. While the ad is on screen, the
 * player sends local broadcasts under REWARDED_VIDEO_EVENT, and the receiver maps them onto
 * private handlers that forward to the listener. A video payload also gets an interstitial end
 * card, rendered at load time and shown after the video completes. The expected order is loadAd,
 * then waiting for onRewardedVideoAdLoaded or isLoaded, then show; both a new load and show clear
 * the loaded flag.
 */
package com.fentavio.ads.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.ASAdRequest;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.AdRequestGenerator;
import com.fentavio.ads.data.HTML;
import com.fentavio.ads.data.Video;
import com.fentavio.ads.interstitial.InterstitialAd;
import com.fentavio.ads.logging.ASLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * {@link RewardedVideoAd} instances load and present rewarded video ads. When using multiple
 * RewardedVideoAd instances in your app, be sure to set the {@link #rewardedVideoAdListener} for each
 * RewardedVideoAd instance separately.
 *
 * <h3>Example</h3>
 *
 * <pre class="prettyprint">
 *   RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context);
 *   rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
 * </pre>
 *
 * @see RewardedVideoAdListener
 */
public class RewardedVideoAd {

    /******************************************************************************************************************
     * Intent keys and event types
     *****************************************************************************************************************/
    public static final String VIDEO_DATA_OBJECT = "VIDEO_DATA_OBJECT";
    /**
     * These keys name the extras and the broadcast action shared with the player activities; the
     * extra keys and the action string must match on both sides.
     */
    public static final String VIDEO_IS_REWARDED = "IS_REWARDED";
    public static final String VIDEO_SKIP_TIME = "SKIP_TIME";
    public static final String REWARDED_VIDEO_EVENT = "REWARDED_VIDEO_EVENT";
    public static final String EVENT_TYPE = "REWARDED_VIDEO_EVENT_TYPE";
    /**
     * Event codes carried in the EVENT_TYPE extra; a broadcast without that extra reads as 0, and
     * the receiver ignores 0 and any code not listed here.
     */
    public static final int UNKNOWN_EVENT = 0;
    public static final int CLOSED_EVENT = 1;
    public static final int REWARDED_EVENT = 2;
    public static final int VIDEO_STARTED_EVENT = 3;
    public static final int AD_CLOSED_EVENT = 4;
    public static final int LEFT_APPLICATION_EVENT = 5;
    public static final int VIDEO_COMPLETED_EVENT = 6;


    public Context context;
    public RewardedVideoAdListener rewardedVideoAdListener;
    /**
     * After a load, at most one of these two payloads is non-null, because each videoAdLoaded
     * overload clears the other one.
     */
    public Video videoAdDataObject;
    public HTML htmlAdDataObject;
    public String adUnitId;
    /**
     * Sent to the player activity; in the handlers below it only decides whether a debug line is
     * logged, and the listener is called either way.
     */
    public boolean isRewarded = true;
    public boolean loaded;
    /**
     * Replaced on every video load by loadEndCard and shown by showEndCard after the video
     * completes.
     */
    public InterstitialAd mInterstitialAd;
    public final AdServerService service;

    /**
     * Registered just before a player activity starts and unregistered in onRewardedVideoAdClosed,
     * so it only hears events from the ad currently showing.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int eventType = intent.getIntExtra(EVENT_TYPE, 0);
            // CLOSED_EVENT and AD_CLOSED_EVENT both end in the same close handler, which also
            // unregisters this receiver.
            if (eventType == CLOSED_EVENT) {
                onRewardedVideoAdClosed();
            } else if (eventType == REWARDED_EVENT) {
                onRewarded();
            } else if (eventType == VIDEO_STARTED_EVENT) {
                onRewardedVideoStarted();
            } else if (eventType == AD_CLOSED_EVENT) {
                onRewardedVideoAdClosed();
            } else if (eventType == LEFT_APPLICATION_EVENT) {
                onRewardedVideoAdLeftApplication();
            } else if (eventType == VIDEO_COMPLETED_EVENT) {
                // For video ads, completion also leads on to the end card.
                onRewardedVideoCompleted();
            }
        }
    };

    /**
     * Creates a {@link RewardedVideoAd}.
     *
     * @param context the current context
     */
    public RewardedVideoAd(Context context) {
        this.context = context;

        // Each instance builds its own client; the Gson converter serializes ASAdRequest bodies
        // and parses ASAdResponse bodies, and the endpoint paths come from AdServerService.
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://monetization.northwind.example/api/");
        builder.addConverterFactory(GsonConverterFactory.create());
        this.service = builder.build().create(AdServerService.class);

    }

    /**
     * This loads an end card ad for the current video ad.
     */
    private void loadEndCard() {

        ASLog.d("Loading end card", null);
        // The end card's close and leave-application callbacks are routed into this ad's own
        // handlers, so the listener sees them as rewarded-ad events.
        mInterstitialAd = new InterstitialAd(this.context);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                ASLog.d("Sending onAdClosed Callback Event: " + adUnitId, null);
                onRewardedVideoAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                ASLog.d("Sending onAdLeftApplication Callback Event: " + adUnitId, null);
                onRewardedVideoAdLeftApplication();
            }
        });
        // Renders the end-card markup and click URL now, so it can be ready by the time
        // showEndCard checks isReady.
        if (videoAdDataObject != null) {
            mInterstitialAd.renderAd(videoAdDataObject.getEndcardMarkup(), videoAdDataObject.getClickURL(), null, true, null);
        }
    }

    private void loadVideoAd(AdRequest request, String showCaseURL) {
        // Cleared first, so isLoaded reports false for the whole time a request is in flight.
        this.loaded = false;
        final ASAdRequest asRequest;
        final String REQUEST_URL;
        ASLog.d("Sending Rewarded Video Ad Request: " + adUnitId, null);

        asRequest = AdRequestGenerator.generateAdRequest(context, adUnitId, 2, request, null);

        // Without a showcase URL, the URL comes from the AdRequest; a null request is replaced by
        // a default one built with no options.
        if (showCaseURL == null) {
            REQUEST_URL = (request != null ? request : new AdRequest.Builder().build()).getRequestURL(context, adUnitId);
        } else {
            REQUEST_URL = showCaseURL;
        }
        // Used only to log how long the server took to answer.
        final long startTime = System.currentTimeMillis();

        // The call is asynchronous; the outcome is reported to the listener through the load or
        // failed-to-load callback.
        service
                .sendAdRequest(REQUEST_URL, asRequest)
                .enqueue(new Callback<ASAdResponse>() {
                    @Override
                    public void onFailure(final Call<ASAdResponse> call, final Throwable t) {
                        ASLog.e("Ad Request Failed: " + t.getMessage() + " : " + adUnitId, null);
                        onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onResponse(final Call<ASAdResponse> call, final Response<ASAdResponse> response) {
                        long difference = System.currentTimeMillis() - startTime;
                        ASLog.d("Ad Response Received: " + adUnitId + " elapsed time " + difference, null);
                        // Any non-2xx status counts as an internal error, and only 2xx responses
                        // continue past this check.
                        if (!response.isSuccessful()) {
                            ASLog.e("Received error HTTP response code: " + response.raw().code(), null);
                            onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                            return;
                        }

                        // Among 2xx responses, 204 means no fill; any other 2xx code except 200,
                        // such as 201, is treated as an internal error.
                        if (response.raw().code() != 200) {
                            if (response.raw().code() == 204) {
                                ASLog.e("No fill from ad server", null);
                                onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                            } else {
                                ASLog.e("Received unexpected HTTP response code: " + response.raw().code(), null);
                                onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                            }
                            return;
                        }
                        if (response.body() == null) {
                            ASLog.e("Unexpected ad response", null);
                            onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                        else {
                            // A video payload takes priority when both are present; if the body
                            // has neither, no callback fires and loaded stays false.
                            if (response.body().getVideo() != null) {
                                Video videoAd = response.body().getVideo();
                                videoAdLoaded(videoAd);
                            }
                            else if (response.body().getHtml() != null) {
                                HTML htmlAd = response.body().getHtml();
                                videoAdLoaded(htmlAd);
                            }
                        }
                    }
                });
    }

    /**** Receiver Related Methods ****/
    private void onRewarded() {
        // This callback and the other forwarding handlers below do nothing when no listener has
        // been set.
        if (rewardedVideoAdListener != null) {
            if (isRewarded) {
                ASLog.d("Firing onRewarded event", null);
            }
            rewardedVideoAdListener.onRewarded();
        }
    }

    private void onRewardedVideoAdClosed() {
        // Unregistering before notifying the listener means later broadcasts from the closed
        // player no longer reach this instance.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        if (rewardedVideoAdListener != null) {
            if (isRewarded) {
                ASLog.d("Firing onRewardedVideoAdClosed event", null);
            }
            rewardedVideoAdListener.onRewardedVideoAdClosed();
        }
    }

    private void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (rewardedVideoAdListener != null) {
            if (isRewarded) {
                ASLog.d("Firing onRewardedVideoAdFailedToLoad event", null);
            }
            rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(errorCode);
        }

    }

    private void onRewardedVideoAdLeftApplication() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded) {
                ASLog.d("Firing onRewardedVideoAdLeftApplication event", null);
            }
            rewardedVideoAdListener.onRewardedVideoAdLeftApplication();
        }

    }

    private void onRewardedVideoAdLoaded() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded) {
                ASLog.d("Firing onRewardedVideoAdLoaded event", null);
            }
            rewardedVideoAdListener.onRewardedVideoAdLoaded();
        }

    }

    private void onRewardedVideoAdOpened() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded) {
                ASLog.d("Firing onRewardedVideoAdOpened event", null);
            }
            rewardedVideoAdListener.onRewardedVideoAdOpened();
        }

    }

    private void onRewardedVideoCompleted() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded) {
                ASLog.d("Firing onRewardedVideoCompleted event", null);
            }
            rewardedVideoAdListener.onRewardedVideoCompleted();
        }

        // HTML ads never reach the end card, because videoAdDataObject is null after an HTML load.
        if (videoAdDataObject != null) {
            showEndCard();
        }
    }

    private void onRewardedVideoStarted() {
        if (rewardedVideoAdListener != null) {
            if (isRewarded) {
                ASLog.d("Firing onRewardedVideoStarted event", null);
            }

            rewardedVideoAdListener.onRewardedVideoStarted();
        }

    }


    /**
     * HTML takes priority over video, mirroring how the payloads are stored; with neither payload,
     * nothing starts and onRewardedVideoAdOpened is not fired.
     */
    private void openVideoAdPlayerActivity() {
        if (htmlAdDataObject != null) {
            // The receiver is registered before the activity starts, so the activity's earliest
            // events are caught.
            LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter(REWARDED_VIDEO_EVENT));
            Intent intent = new Intent(context, VideoWebPlayerActivity.class);

            intent.putExtra(VIDEO_DATA_OBJECT, this.htmlAdDataObject);
            intent.putExtra(VIDEO_IS_REWARDED, isRewarded);
            context.startActivity(intent);
            onRewardedVideoAdOpened();
        } else if (videoAdDataObject != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter(REWARDED_VIDEO_EVENT));
            Intent intent = new Intent(context, VideoAdActivity.class);

            intent.putExtra(VIDEO_DATA_OBJECT, this.videoAdDataObject);
            intent.putExtra(VIDEO_IS_REWARDED, isRewarded);
            context.startActivity(intent);
            onRewardedVideoAdOpened();
        }
    }

    /**
     * This shows the end card of the current video ad.
     */
    private void showEndCard() {

        ASLog.d("Showing end card", null);
        // If the card cannot be shown, the ad is reported as closed instead, so the listener still
        // receives its closing callback.
        if (mInterstitialAd != null & mInterstitialAd.isReady()) {
            mInterstitialAd.show();
        } else {
            ASLog.e("End card is not ready to show", null);
            onRewardedVideoAdClosed();
        }
    }

    /**
     * Returns the ad unit ID for this ad.
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Sets the ad unit ID for this ad.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Returns true if the reward is active.
     */

    public boolean isRewarded() {
        return isRewarded;
    }

    /**
     * Sets whether the video ad is rewarded. The default value is true.
     */
    public void setRewarded(boolean isRewarded) {
        this.isRewarded = isRewarded;
    }

    /**
     * Sets the {@link RewardedVideoAdListener} that listens for events.
     */
    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        this.rewardedVideoAdListener = rewardedVideoAdListener;
    }

    /**
     * Returns true if the video ad is loaded.
     */

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads an ad without an {@link AdRequest}.
     */
    public void loadAd() {
        loadVideoAd(null, null);
    }

    /**
     * Loads an ad with the given request.
     */
    public void loadAd(AdRequest adRequest) {
        loadVideoAd(adRequest, null);
    }

    /**
     * Loads an ad from the given showcase URL; only done for the sample app ID.
     */
    public void loadShowCaseAd(AdRequest request, String showCaseURL) {
        // Runs only when the SDK is initialized with the sample app ID; in any other case the call
        // returns without loading or firing any callback.
        if (MobileAds.isInitialized() && "fentavio-sample-android-app-id".equals(MobileAds.instance.appId)) {
            ASLog.d("Requesting ad for showcase from " + showCaseURL, null);
            loadVideoAd(request, showCaseURL);
        }
    }

    /**
     * Shows the video ad.
     */
    public void show() {
        // The loaded flag is cleared even when no payload exists and nothing was opened.
        openVideoAdPlayerActivity();
        this.loaded = false;
    }

    /**
     * The flag and payload are set before the listener is notified, so isLoaded already returns
     * true inside onRewardedVideoAdLoaded; the end card is prepared after that.
     */
    public void videoAdLoaded(Video videoAdDataObject) {
        this.loaded = true;
        this.videoAdDataObject = videoAdDataObject;
        this.htmlAdDataObject = null;
        onRewardedVideoAdLoaded();
        loadEndCard();
    }

    /**
     * HTML ads have no end card, so loadEndCard is not called here.
     */
    public void videoAdLoaded(HTML htmlAdDataObject) {
        this.loaded = true;
        this.htmlAdDataObject = htmlAdDataObject;
        this.videoAdDataObject = null;
        onRewardedVideoAdLoaded();
    }
}
