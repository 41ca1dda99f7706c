package app.ads.google;

// Reloads the banner with the listener's request builder
public final class BannerRetryRunnable implements Runnable {
    /**
     * Keeps the listener so each retry reuses its view and request builder.
     */
    public final GoogleBannerListener listener;

    public BannerRetryRunnable(GoogleBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A fresh request is built from the shared builder on every retry.
        // A banner no longer on a window (its screen or dialog closed) is not reloaded, which
        // ends the retries.
        if (this.listener.adView.isAttachedToWindow()) {
            this.listener.adView.loadAd(this.listener.builder.build());
        }
    }
}
