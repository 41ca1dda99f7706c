package com.fentavio.ads.banner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.common.AdListener;
import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.common.AdSize;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.ASAdResponse;
import com.fentavio.ads.data.AdRequestGenerator;
import com.fentavio.ads.data.CustomEvents;
import com.fentavio.ads.data.HTML;
import com.fentavio.ads.logging.ASLog;
import com.fentavio.ads.util.Helper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows an HTML ad in a web view: as a banner that loads (and, when the server conf allows,
 * refreshes) itself, or as an interstitial that InterstitialAd renders and shows full screen.
 * A navigation inside the ad opens its click URL in the browser. Calls go through the ad server
 * client of MobileAds.
 */
public class AdView extends FrameLayout {

    public final boolean interstitial;
    public AdSize adSize = AdSize.BANNER;
    public String adUnitId;
    public AdListener adListener;
    public WebView webView;
    public Dialog interstitialDialog;
    public boolean interstitialReady;
    public String clickUrl;
    public String impressionUrl;
    public CustomEvents customEvents;
    public boolean impressionSent;
    public AdRequest adRequest;

    /**
     * Reloads with the last request. loadAd cancels any pending run first, so at most one refresh
     * is queued.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadAd(adRequest);
        }
    };

    /**
     * Shared by every impression ping. It only logs the outcome, and a failed ping is not retried.
     */
    public final Callback<ResponseBody> pingCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Helper.logImpressionResponse(response);
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            ASLog.e("Failed to Sent Impression Event! ", t);
        }
    };

    public AdView(Context context) {
        this(context, false);
    }

    public AdView(Context context, boolean interstitial) {
        super(context);
        this.interstitial = interstitial;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Prefers the ad's click URL over the URL the page navigated to. The post() hands
                // the browse step to the view's UI thread.
                post(new AdViewBrowseRunnable(AdView.this, clickUrl != null ? clickUrl : url));
                // True keeps the web view on the ad markup; it never follows the link itself.
                return true;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Requests a banner ad; error codes as in AdRequest: 2 network, 3 no fill, 0 otherwise.
     */
    public void loadAd(AdRequest request) {
        // Returns without calling the listener, so no failure callback fires here.
        if (!MobileAds.isInitialized()) {
            ASLog.e("You must initialize MobileAds before requesting ad!", null);
            return;
        }
        adRequest = request;
        // A manual load cancels the scheduled refresh, so two refreshes never run side by side.
        removeCallbacks(refreshRunnable);
        String url = request.getRequestURL(getContext(), adUnitId);
        // Ad type 0 is banner in ASAdRequest's codes.
        MobileAds.getInstance().service.sendAdRequest(url, AdRequestGenerator.generateAdRequest(getContext(), adUnitId, 0, request, adSize))
                .enqueue(new Callback<ASAdResponse>() {
                    @Override
                    public void onResponse(Call<ASAdResponse> call, Response<ASAdResponse> response) {
                        // Any status but 200, or a reply with no HTML or markup, counts as a
                        // failure. 204 maps to no fill; every other code is an internal error.
                        HTML html = response.code() == 200 && response.body() != null ? response.body().getHtml() : null;
                        if (html != null && html.getMarkup() != null) {
                            renderAd(html.getMarkup(), html.getClickURL(), html.getImpressionURL(), false, html.getCustomEvents());
                        } else {
                            ASLog.e("No banner ad: HTTP " + response.code(), null);
                            failed(response.code() == 204 ? AdRequest.ERROR_CODE_NO_FILL : AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<ASAdResponse> call, Throwable t) {
                        ASLog.e("Ad Request Failed: " + t.getMessage() + " : " + adUnitId, null);
                        failed(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    }
                });
    }

    private void failed(int errorCode) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    /**
     * Loads the markup; a banner counts its impression at once, an interstitial when shown.
     */
    public void renderAd(String markup, String clickUrl, String impressionUrl, boolean endCard, CustomEvents customEvents) {
        this.clickUrl = clickUrl;
        this.impressionUrl = impressionUrl;
        this.customEvents = customEvents;
        // Reset per rendered ad so the new ad's impression goes out even if the last one's did.
        impressionSent = false;
        webView.loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
        if (interstitial) {
            interstitialReady = true;
        } else {
            sendImpression();
            MobileAds mobileAds = MobileAds.getInstance();
            // adRequest is null when renderAd is called without a prior loadAd, and then no
            // refresh is scheduled. postDelayed reads the interval as milliseconds.
            if (mobileAds != null && adRequest != null && mobileAds.isBannerAutoLoadEnabled()) {
                postDelayed(refreshRunnable, mobileAds.getBannerRefreshInterval());
            }
        }
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    public void showInterstitial() {
        if (!interstitialReady) {
            ASLog.e("Interstitial ad is not ready", null);
            return;
        }
        // Cleared before showing, so one render is shown at most once; another show needs a new
        // renderAd.
        interstitialReady = false;
        interstitialDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        interstitialDialog.setContentView(this);
        // Only a cancel, such as the back key, leads to closeInterstitial and onAdClosed.
        interstitialDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeInterstitial();
            }
        });
        interstitialDialog.show();
        // An interstitial counts its impression here, after the dialog is up, not when rendered.
        sendImpression();
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }

    public void closeInterstitial() {
        // The null check makes repeat calls fire onAdClosed once per dialog.
        if (interstitialDialog != null) {
            interstitialDialog.dismiss();
            interstitialDialog = null;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }

    /**
     * Dismisses without calling onAdClosed. The web view cannot be used afterwards.
     */
    public void destroy() {
        removeCallbacks(refreshRunnable);
        if (interstitialDialog != null) {
            interstitialDialog.dismiss();
            interstitialDialog = null;
        }
        webView.destroy();
    }

    public void onAdLeftApplication() {
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    public boolean intentAvailable(Intent intent) {
        // True when at least one activity can handle the intent.
        return !getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private void sendImpression() {
        MobileAds mobileAds = MobileAds.getInstance();
        // At most one send per rendered ad. Without a MobileAds instance the flag stays false, so
        // a later call can still send.
        if (impressionSent || mobileAds == null) {
            return;
        }
        impressionSent = true;
        AdServerService service = mobileAds.service;
        if (impressionUrl != null) {
            service.sendImpression(impressionUrl).enqueue(pingCallback);
        }
        if (customEvents != null && customEvents.getImpressionUrls() != null) {
            for (String url : customEvents.getImpressionUrls()) {
                service.get(url).enqueue(pingCallback);
            }
        }
    }
}
