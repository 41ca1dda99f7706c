package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.ads.InMobiInterstitial;

import ads.unity.UnityAdsProvider;
import app.ads.fentavio.FentaVioAdProvider;
import app.ads.google.GoogleAdProvider;
import app.ads.google.GoogleBannerListener;
import app.ads.google.GoogleInterstitialListener;
import app.ads.inmobi.InMobiAdProvider;
import app.ads.startapp.StartAppAdProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void reset() {
        // The selector and the InMobi counters are static; without this reset, the next test would
        // see this test's values.
        AdProvider.selector.setProviderName(null);
        InMobiInterstitial.fill = false;
        InMobiInterstitial.loads = InMobiInterstitial.shows = 0;
    }

    @Test
    public void selectorMapsNamesToProviders() {
        // Names match case-sensitively: "InMobi" and null both fall back to Google.
        String[] names = {"inMobi", "fentaVio", "unityAds", "startApp", "InMobi", null};
        AdProvider[] providers = {InMobiAdProvider.instance, FentaVioAdProvider.instance, UnityAdsProvider.INSTANCE,
                StartAppAdProvider.instance, GoogleAdProvider.instance, GoogleAdProvider.instance};
        for (int i = 0; i < names.length; i++) {
            AdProvider.selector.setProviderName(names[i]);
            // The name is the failure message, so a failure shows which entry broke.
            assertSame(names[i], providers[i], AdProvider.selector.getProvider());
        }
    }

    @Test
    public void bannerGoesAtTheGivenIndexOrAtTheEnd() {
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(new View(activity));
        layout.addView(new View(activity));
        // Index 1 puts the banner before the second view. Null appends, and with three children by
        // then, it lands at 3.
        assertSame(GoogleAdProvider.instance.createBanner(activity, layout, 1), layout.getChildAt(1));
        assertSame(GoogleAdProvider.instance.createBanner(activity, layout, null), layout.getChildAt(3));
    }

    @Test
    public void interstitialShowsOnlyOnceLoadedAndAFailedLoadIsRetried() {
        InMobiAdProvider.instance.initialize(activity);
        // fill is still false, so nothing has loaded and the show does nothing.
        InMobiAdProvider.instance.showInterstitial(activity);
        assertEquals(0, InMobiInterstitial.shows);
        InMobiInterstitial.fill = true;
        // 2000 ms lets the retry after the failed first load run; it fills, so two loads in all.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertEquals(2, InMobiInterstitial.loads);
        InMobiAdProvider.instance.showInterstitial(activity);
        assertEquals(1, InMobiInterstitial.shows);
    }

    @Test
    public void googleInterstitialReloadsTwoSecondsAfterCloseOrFailure() {
        GoogleInterstitialListener listener = new GoogleInterstitialListener(new AdRequest.Builder());
        // Pass 0 covers a close, pass 1 a failed load. Each pass gets a fresh ad, so isLoading
        // starts false.
        for (int failed = 0; failed < 2; failed++) {
            GoogleAdProvider.interstitialAd = new InterstitialAd(activity);
            GoogleAdProvider.interstitialAd.setAdUnitId("unit");
            if (failed == 1) {
                listener.onAdFailedToLoad(3);
            } else {
                listener.onAdClosed();
            }
            // At 1999 ms nothing has reloaded; the reload comes at exactly 2000.
            ShadowLooper.idleMainLooper(1999, MILLISECONDS);
            assertFalse(GoogleAdProvider.interstitialAd.isLoading());
            ShadowLooper.idleMainLooper(1, MILLISECONDS);
            assertTrue(GoogleAdProvider.interstitialAd.isLoading());
        }
    }

    @Test
    public void googleBannerRetriesOnlyWhileOnItsScreen() {
        AdView[] banners = new AdView[2];
        for (int closed = 0; closed < 2; closed++) {
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            // Banner 0's screen stays live; banner 1's screen is destroyed before its failure.
            banners[closed] = new AdView(screen.get());
            banners[closed].setAdSize(AdSize.BANNER);
            banners[closed].setAdUnitId("unit");
            screen.get().setContentView(banners[closed]);
            if (closed == 1) {
                screen.pause().stop().destroy();
            }
            new GoogleBannerListener(banners[closed], new AdRequest.Builder()).onAdFailedToLoad(2);
        }
        // Only banner 0 may retry, because its screen is still alive.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertTrue(banners[0].isLoading());
        assertFalse(banners[1].isLoading());
    }
}
