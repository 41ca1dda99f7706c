/*
 * Stand-in for the OM SDK's AdSession: one measured ad, its view and its state publisher
 * (app.ads.webview.WebAdController, the in-tree copy of the SDK's session state publisher).
 */
package com.iab.omid.library.fentavio.adsession;

import android.view.View;

import app.ads.webview.WebAdController;

import com.iab.omid.library.fentavio.Omid;

import java.lang.ref.WeakReference;

public final class AdSession {

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final WebAdController publisher = new WebAdController() { };
    public WeakReference<View> adView = new WeakReference<>(null);
    boolean started;
    boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        Checks.notNull(configuration, "AdSessionConfiguration is null");
        Checks.notNull(context, "AdSessionContext is null");
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (!finished) {
            adView = new WeakReference<>(view);
        }
    }

    /**
     * Only sets the flag in this stub; the real OM SDK's start also registers the session and
     * publishes its start.
     */
    public void start() {
        started = true;
    }

    public void finish() {
        if (!finished) {
            finished = true;
            adView.clear();
            publisher.release();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }
}
