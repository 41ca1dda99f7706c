package app.ads;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import app.ads.fentavio.FentaVioAdProvider;
import app.ads.google.GoogleAdProvider;
import app.ads.startapp.StartAppAdProvider;
import ads.unity.UnityAdsProvider;
import app.ads.inmobi.InMobiAdProvider;

/**
 * Common contract for every ad network; callers get the active one through selector.
 */
public interface AdProvider {

    public static final AdProviderSelector selector = AdProviderSelector.instance;


    /**
     * Initializes Ad Provider.
     *
     * @param activity Current activity
     */
    public void initialize(Activity activity);

    /**
     * Shows interstitial AD if it's loaded.
     *
     * @param activity Current activity
     */
    public void showInterstitial(Activity activity);

    /**
     * Creates banner view, attaches it to parent view and loads itself.
     *
     * @param activity    Current activity
     * @param parent      Parent view
     * @param placeholder Index in parent at which to add the banner. If null, banner is added at the end.
     */
    public View createBanner(Activity activity, ViewGroup parent, Integer placeholder);

    /**
     * Holds the chosen provider name and the location passed to ad requests.
     */
    public static final class AdProviderSelector {

        public static final AdProviderSelector instance = new AdProviderSelector();
        /**
         * Static, so every selector reference shares one value; null means the Google provider.
         */
        public static String providerName = null;
        /**
         * Static and shared by all providers; null means requests carry no location.
         */
        public static Location location = null;

        public final void setProviderName(String providerName) {
            this.providerName = providerName;
        }

        // Unknown or missing provider names fall back to Google ads
        public final AdProvider getProvider() {
            if (null == providerName) {
                return GoogleAdProvider.instance;
            }
            // Names are case-sensitive; any other spelling falls to the default branch.
            switch (providerName) {
                case "inMobi":
                    return InMobiAdProvider.instance;
                case "fentaVio":
                    return FentaVioAdProvider.instance;
                case "unityAds":
                    return UnityAdsProvider.INSTANCE;
                case "startApp":
                    return StartAppAdProvider.instance;
                default:
                    return GoogleAdProvider.instance;
            }
        }

        public final Location getLocation() {
            return location;
        }

        public final void setLocation(Location location) {
            this.location = location;
        }
    }
}
