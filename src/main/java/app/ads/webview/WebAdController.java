package app.ads.webview;

import android.webkit.WebView;

import com.iab.omid.library.fentavio.adsession.AdEvents;
import com.iab.omid.library.fentavio.adsession.video.VideoEvents;
import com.iab.omid.library.fentavio.publisher.Clock;
import com.iab.omid.library.fentavio.publisher.WebBridge;
import com.iab.omid.library.fentavio.publisher.WebViewHolder;

import org.json.JSONObject;

/**
 * Keeps the web view inside a holder so release can clear it. A new controller has state 1 and an
 * empty holder until attachWebView is called.
 */
public abstract class WebAdController {
    public WebViewHolder webViewHolder;
    public AdEvents adEvents;
    public VideoEvents videoEvents;
    public int state;
    public double startTime;

    public void onReady() {
    }

    public final void attachWebView(WebView webView) {
        this.webViewHolder = new WebViewHolder(webView);
    }

    /**
     * This clears the holder. attachWebView can later wrap a fresh view.
     */
    public void release() {
        webViewHolder.clear();
    }

    public final WebView getWebView() {
        return webViewHolder.get();
    }

    // Resets the state and records when it was set.
    public final void initDefaults() {
        this.startTime = Clock.now();
        this.state = 1;
    }

    public final void sendFloatEvent(float value) {
        WebBridge.INSTANCE.sendFloat(getWebView(), value);
    }

    public final void sendEvent(String event) {
        WebBridge.INSTANCE.sendEvent(getWebView(), event, null);
    }

    public final void sendEventWithData(String type, JSONObject jsonObject) {
        WebBridge.INSTANCE.sendEvent(getWebView(), type, jsonObject);
    }

    public WebAdController() {
        // This runs before the holder is created, so startTime is set at construction.
        initDefaults();
        webViewHolder = new WebViewHolder(null);
    }
}
