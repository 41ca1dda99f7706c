/*
 * Stand-in for the OM SDK's weak holder of a session's web view.
 */
package com.iab.omid.library.fentavio.publisher;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public final class WebViewHolder extends WeakReference<WebView> {

    public WebViewHolder(WebView webView) {
        super(webView);
    }
}
