package app.ads.fentavio;

// Reloads the banner with the listener's request builder
public final class BannerRetryRunnable implements Runnable {
    /**
     * Keeps the listener so each retry reuses its view and request builder.
     */
    public final FentaVioBannerListener listener;

    public BannerRetryRunnable(FentaVioBannerListener listener) {
        this.listener = listener;
    }

    public final void run() {
        // A fresh request is built from the shared builder on every retry.
        this.listener.adView.loadAd(this.listener.builder.build());
    }
}
