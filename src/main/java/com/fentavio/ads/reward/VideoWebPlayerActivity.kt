/*
 * Hosts an HTML video ad in a WebView and passes events both ways between the page's JavaScript
 * and the host app. onCreate loads the ad markup from the intent extras and starts page-load and
 * ad-ready timers. The page reports events through the "Native" JavaScript interface, and
 * dispatchEvent sends each one to its handler. Commands go back to the page as javascript: URLs
 * that call handleNativeMessage. Ad outcomes are broadcast inside the app as integer event types
 * under the action "REWARDED_VIDEO_EVENT". Any of the three timers that fires closes the ad, and
 * finish cancels all pending timers.
 */
package com.fentavio.ads.reward

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fentavio.ads.R
import com.fentavio.ads.data.HTML
import com.fentavio.ads.logging.ASLog

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import org.json.JSONObject

class VideoWebPlayerActivity : AppCompatActivity() {
    /**
     * Looks the view up again on every access and asserts it is non-null, so it is only usable
     * after setContentView has run in onCreate.
     */
    private val webView get() = findViewById<WebView>(R.id.webView)!!
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the timer runnables posted here run on that thread.
     */
    val handler = Handler()

    /**
     * All three runnables are assigned in onCreate and clearTimers reads all three, so finish must
     * not run before onCreate has assigned them.
     */
    lateinit var pageLoadTimeoutRunnable: Runnable
    private lateinit var adReadyTimeoutRunnable: Runnable
    private lateinit var videoPlayTimeoutRunnable: Runnable

    /**
     * Comes from the extras, decides whether a reward broadcast can ever be sent, and is also
     * passed to the page in ad_init.
     */
    private var isRewarded = false
    private var isSkippable = false
    /**
     * Limits the REWARDED broadcast to at most one per activity instance, even if the page reports
     * skippable more than once.
     */
    private var isRewardEventSent = false

    private var adData: HTML? = null

    companion object {
        /**
         * Event names the page sends to dispatchEvent (closed, clicked, ready) are mixed with
         * commands that are only sent to the page (init, play, pause, mute, skip, back,
         * orientation).
         */
        const val CMD_AD_CLOSED = "ad_closed"
        const val CMD_AD_CLICKED = "ad_clicked"
        const val CMD_AD_READY = "ad_ready"
        const val CMD_AD_INIT = "ad_init"
        const val CMD_VIDEO_PLAY = "video_play"
        const val CMD_VIDEO_PAUSE = "video_pause"
        const val CMD_VIDEO_MUTE = "video_mute"
        const val CMD_VIDEO_UNMUTE = "video_unmute"
        const val CMD_VIDEO_SKIP = "video_skip"
        const val CMD_BACK_BTN_PRESSED = "back_btn_pressed"
        const val CMD_ORIENTATION_CHANGED = "orientation_changed"

        /**
         * Only error, playing, skippable, can-play and ended from this group, plus ad_error, have
         * handlers; the rest fall into dispatchEvent's empty else branch.
         */
        const val CMD_VIDEO_ERROR = "video_error"
        const val CMD_VIDEO_TIME_UPDATE = "video_timeupdate"
        const val CMD_VIDEO_PLAYING = "video_playing"
        const val CMD_VIDEO_SKIPPABLE = "video_skippable"
        const val CMD_VIDEO_LOAD_START = "video_loadstart"
        const val CMD_VIDEO_VOLUME_CHANGE = "video_volumechange"
        const val CMD_VIDEO_CAN_PLAY = "video_canplay"
        const val CMD_VIDEO_CAN_PLAY_THR = "video_canplaythrough"
        const val CMD_VIDEO_WAITING = "video_waiting"
        const val CMD_VIDEO_ENDED = "video_ended"
        const val CMD_VIDEO_SKIPPED = "video_skipped"
        const val CMD_VIDEO_MUTED = "video_muted"
        const val CMD_VIDEO_UNMUTED = "video_unmuted"
        const val CMD_AD_ERROR = "ad_error"


        /**
         * The values used for screenOrientation in the ad_init and orientation_changed payloads.
         */
        const val SCREEN_ORIENTATION_UNKNOWN = "UNKNOWN"
        const val SCREEN_ORIENTATION_PORTRAIT = "PORTRAIT"
        const val SCREEN_ORIENTATION_LANDSCAPE = "LANDSCAPE"
        const val JS_INTERFACE_NAME = "Native"

        /**
         * Because this is a compile-time false, the WebView debugging branch in onCreate never
         * runs.
         */
        const val DEBUG_MODE = false
        const val DEBUG_MODE_UA_SUFFIX = "DEBUGMODE"

        const val NATIVE_APP_UA_SUFFIX = "ASADSDK"


        /**
         * Each timeout is 5000 ms. The page-load and ad-ready timers both start in onCreate, so
         * both count from creation, while the video-play timer counts from video_canplay.
         */
        const val PAGE_LOAD_TIMEOUT = 5 * 1000L
        const val AD_READY_TIMEOUT = 5 * 1000L
        const val VIDEO_PLAY_TIMEOUT = 5 * 1000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_web_player)


        val extras = intent.extras
        if (extras != null) {

            // If extras exist, they must hold an HTML under this key, because the non-null cast
            // throws when the value is absent.
            adData = extras.getSerializable("VIDEO_DATA_OBJECT") as HTML
            // Defaults to false when the key is missing, which makes the ad non-rewarded.
            isRewarded = extras.getBoolean("IS_REWARDED")
        }

        pageLoadTimeoutRunnable = Runnable {
            ASLog.e("Page not loaded on time, closing the ad ...", null)
            closeAd()
        }

        adReadyTimeoutRunnable = Runnable {
            ASLog.e("Ad not ready on time, closing the ad ...", null)
            closeAd()
        }

        videoPlayTimeoutRunnable = Runnable {
            ASLog.e("Video didn't started to play on time, closing the ad ...", null)
            closeAd()
        }

        // If no ad data was passed, nothing is loaded, and these timers close the ad 5 seconds
        // later.
        handler.postDelayed(pageLoadTimeoutRunnable, PAGE_LOAD_TIMEOUT)
        handler.postDelayed(adReadyTimeoutRunnable, AD_READY_TIMEOUT)



        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                ASLog.d("Page load finished", null)
                // Cancels only the page timer; the ad-ready timer keeps running until the page
                // sends ad_ready.
                handler.removeCallbacks(pageLoadTimeoutRunnable)

                view?.visibility = View.VISIBLE
                super.onPageFinished(view, url)
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

                // Newer platforms log through this overload and older ones through the deprecated
                // one below, so each error is logged once. Neither overload closes the ad; the
                // timers do that.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(error != null) {
                        ASLog.e("WebView received error ${error.description}", null)
                    } else {
                        ASLog.e("WebView received error", null)
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressWarnings("deprecation")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ASLog.e("WebView received error $description", null)
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the page start playback without a tap, which handleVideoCanPlayEvent depends on
            // when it sends video_play.
            webView.settings.mediaPlaybackRequiresUserGesture = false
        }

        webView.settings.javaScriptEnabled = true


        // Adds the SDK marker to the existing user agent, with a space before it and a space after
        // it.
        webView.settings.setUserAgentString(webView.settings.userAgentString + " " + NATIVE_APP_UA_SUFFIX + " ")
        // The base URL gives the inline markup an origin, so relative references in it resolve
        // against that host.
        adData?.let { webView.loadDataWithBaseURL("http://ads.example", it.markup, "text/html", "UTF-8",null) }

        if (DEBUG_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        webView.addJavascriptInterface(WebAppInterface(this), JS_INTERFACE_NAME)

        // Swallow move events so the ad page cannot be scrolled
        webView.setOnTouchListener{ _, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                true
            } else {
                false
            }
        }

    }

    override fun onBackPressed() {
        // Back does not close the activity. It is passed to the page, which can reply with
        // ad_closed to close.
        sendMessageToWebView(CMD_BACK_BTN_PRESSED, null)
    }

    override fun finish() {

        // Timers are cleared first so that a timeout firing after closing cannot call closeAd and
        // broadcast a second closed event.
        clearTimers()
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig);

        // Any other orientation value, such as undefined, sends nothing to the page.
        when(newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                sendOrientationChange(SCREEN_ORIENTATION_LANDSCAPE)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                sendOrientationChange(SCREEN_ORIENTATION_PORTRAIT)
            }
        }
    }

    private fun clearTimers() {
        handler.removeCallbacks(pageLoadTimeoutRunnable)
        handler.removeCallbacks(adReadyTimeoutRunnable)
        handler.removeCallbacks(videoPlayTimeoutRunnable)
    }

    private fun closeAd(){
        sendAdClosedEvent()
        finish()
    }

    private fun sendMessageToWebView(command: String?, params: JSONObject? = null) {
        // With no params, the page gets an empty string as its second argument.
        val callParams = params?.toString() ?: ""
        // The JSON is sent as a string argument, so the page must parse it. For example, landscape
        // gives handleNativeMessage('orientation_changed', '{"screenOrientation":"LANDSCAPE"}').
        val jsCall = "javascript:handleNativeMessage('$command', '$callParams')"
        // Posting runs loadUrl on the view's UI thread, because callers include handlers reached
        // from the JavaScript bridge thread.
        webView.post {

            webView.loadUrl(jsCall)
        }
    }

    private fun sendOrientationChange(screenOrientation: String) {

        sendMessageToWebView(CMD_ORIENTATION_CHANGED, JSONObject().put("screenOrientation", screenOrientation))
    }

    /**
     * Reads the current configuration; square or undefined orientations return UNKNOWN.
     */
    private fun getOrientation(): String {
        val orientation: Int = resources.configuration.orientation

        when(orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                return SCREEN_ORIENTATION_LANDSCAPE
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                return SCREEN_ORIENTATION_PORTRAIT
            }
        }

        return SCREEN_ORIENTATION_UNKNOWN
    }

    /**
     * Sends a payload such as {"isRewarded":true,"screenOrientation":"PORTRAIT"} once the page
     * reports that it is ready.
     */
    private fun initAd() {
        sendMessageToWebView(
            CMD_AD_INIT, JSONObject()
                .put("isRewarded", isRewarded)
                .put(
                    "screenOrientation", getOrientation()
                )
        )
    }

    private fun muteVideo() {
        sendMessageToWebView(CMD_VIDEO_MUTE, null)
    }

    private fun unmuteVideo() {
        sendMessageToWebView(CMD_VIDEO_UNMUTE, null)
    }

    fun pauseVideo() {
        sendMessageToWebView(CMD_VIDEO_PAUSE, null)
    }

    private fun playVideo() {
        sendMessageToWebView(CMD_VIDEO_PLAY, null)
    }

    private fun skipVideo() {
        sendMessageToWebView(CMD_VIDEO_SKIP, null)
    }

    private fun handleAdReadyEvent() {
        handler.removeCallbacks(adReadyTimeoutRunnable)
        initAd()
    }

    /**
     * The reward is granted when the video becomes skippable, not when it ends, and only for
     * rewarded ads.
     */
    private fun setSkippable() {
        isSkippable = true
        sendRewardedEvent()
    }

    private fun handleAdClickedEvent(params: JsonObject) {
        val clickUrl = params.get("click_url")?.asString ?: ""
        val nativeHandles = params.get("nativeHandles")?.asBoolean ?: false

        // The URL is opened natively only when it is non-empty and the page sets nativeHandles;
        // otherwise the click does nothing here.
        if(clickUrl.length > 0 && nativeHandles) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)))
            sendLeftApplicationEvent()
        }
    }

    private fun handleAdClosedEvent(){
        sendAdClosedEvent()
        finish()
    }

    private fun handleAdError(params: JsonObject) {
        val message = params.get("message")?.asString ?: ""
        // Errors without forceToExit are only logged, so the ad stays open.
        val forceToExit = params.get("forceToExit")?.asBoolean ?: false
        ASLog.e("Ad Error message: $message forceToExit: $forceToExit", null)

        if(forceToExit) {
            sendAdClosedEvent()
            finish()
        }
    }

    private fun sendImpressionEvent(){}

    private fun handleVideoPlayingEvent() {
        handler.removeCallbacks(videoPlayTimeoutRunnable)
    }

    private fun handleVideoCanPlayEvent() {
        // The timer is started before play is requested. If video_playing does not arrive within 5
        // s, the ad closes. Each canplay posts another timer and another started event; one
        // removeCallbacks call in handleVideoPlayingEvent cancels every posted copy.
        handler.postDelayed(videoPlayTimeoutRunnable, VIDEO_PLAY_TIMEOUT)
        playVideo()
        sendVideoStartedEvent()
    }

    private fun handleVideoSkippableEvent() {
        setSkippable()
    }

    private fun handleVideoEndedEvent() {
        sendVideoCompletedEvent()
    }

    private fun sendAdClosedEvent() {
        ASLog.d("Sending Ad Closed Event", null)
        // The event codes are defined on RewardedVideoAd, and receivers tell events apart by the
        // REWARDED_VIDEO_EVENT_TYPE extra.
        sendEvent(RewardedVideoAd.AD_CLOSED_EVENT)
    }

    private fun sendLeftApplicationEvent() {
        ASLog.d("Sending Video Completed Event", null)
        sendEvent(RewardedVideoAd.LEFT_APPLICATION_EVENT)
    }

    private fun sendVideoCompletedEvent() {
        ASLog.d("Sending Video Completed Event", null)
        sendEvent(RewardedVideoAd.VIDEO_COMPLETED_EVENT)
    }

    private fun sendVideoStartedEvent() {
        ASLog.d("Sending Video Started Event", null)
        sendEvent(RewardedVideoAd.VIDEO_STARTED_EVENT)
    }

    private fun sendRewardedEvent() {
        if(isRewarded && !isRewardEventSent) {
            isRewardEventSent = true
            ASLog.d("Sending Rewarded Event", null)
            sendEvent(RewardedVideoAd.REWARDED_EVENT)
        }
    }

    private fun sendEvent(eventType: Int) {
        val intent = Intent("REWARDED_VIDEO_EVENT")
        intent.putExtra("REWARDED_VIDEO_EVENT_TYPE", eventType)

        // The broadcast stays inside this app's process and reaches only receivers registered for
        // REWARDED_VIDEO_EVENT.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Any type without a branch, video_timeupdate included, is ignored.
     */
    fun dispatchEvent(eventType : String, jsonParams: JsonObject) {
        when (eventType) {
            CMD_AD_CLOSED -> {
                handleAdClosedEvent()
            }
            CMD_AD_CLICKED -> {
                handleAdClickedEvent(jsonParams)
            }
            CMD_AD_READY -> {
                handleAdReadyEvent()
            }
            CMD_VIDEO_CAN_PLAY -> {
                handleVideoCanPlayEvent()
            }
            CMD_VIDEO_PLAYING -> {
                handleVideoPlayingEvent()
            }
            CMD_VIDEO_ENDED -> {
                handleVideoEndedEvent()
            }
            CMD_VIDEO_SKIPPABLE -> {
                handleVideoSkippableEvent()
            }
            CMD_AD_ERROR -> {
                handleAdError(jsonParams)
            }

            else -> {
            }
        }
    }

    /**
     * Declared inner so that bridge calls can reach dispatchEvent on this activity.
     */
    inner class WebAppInterface(private val mContext: Context) {

        @JavascriptInterface
        fun eventReceived(eventType: String, params: String) {
            // Every event except video_timeupdate is logged along with its raw params.
            if (eventType != CMD_VIDEO_TIME_UPDATE) {
                ASLog.d("Event received from player: $eventType params: $params", null)
            }

            // params must be a JSON object, because asJsonObject throws for any other JSON value,
            // such as an array or null. This method is called on the WebView's JavaScript bridge
            // thread, not the main thread.
            val paramsObject = JsonParser().parse(params)

            dispatchEvent(eventType, paramsObject.asJsonObject)

        }
    }
}
