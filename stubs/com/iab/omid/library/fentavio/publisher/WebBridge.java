/*
 * Stand-in for the OM SDK's bridge into its JavaScript: publishes events to the omidBridge of the
 * web view a session state publisher holds (nothing when it holds none).
 */
package com.iab.omid.library.fentavio.publisher;

import android.webkit.WebView;

import org.json.JSONObject;

public final class WebBridge {

    public static final WebBridge INSTANCE = new WebBridge();

    private WebBridge() {
    }

    public void sendFloat(WebView webView, float value) {
        call(webView, "setDeviceVolume(" + value + ")");
    }

    public void sendEvent(WebView webView, String event, JSONObject data) {
        call(webView, "publishVideoEvent(" + JSONObject.quote(event) + (data != null ? "," + data : "") + ")");
    }

    private static void call(WebView webView, String call) {
        if (webView != null) {
            webView.evaluateJavascript("if(window.omidBridge!==undefined){omidBridge." + call + "}", null);
        }
    }
}
