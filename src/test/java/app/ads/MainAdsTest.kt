package app.ads

import android.widget.LinearLayout
import app.plates.recognition.settingsPage
import app.plates.recognition.startMain
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.platenumber.unofficial.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testnet.ShadowAesUtils

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class MainAdsTest {
    @After
    fun reset() {
        // Static state shared with AdProviderTest; reset so test order does not matter.
        AdProvider.selector.setProviderName(null)
        InMobiInterstitial.fill = false
        InMobiInterstitial.loads = 0
        InMobiInterstitial.shows = 0
    }

    @Test
    fun theProviderThePageNamesPutsItsBannerAtIndexThreeAndShowsOnEverySecondVehicle() {
        // Set before start, so the interstitial has loaded by the time vehicles are added.
        InMobiInterstitial.fill = true
        val activity = startMain(settingsPage(214, provider = "inMobi"))
        assertTrue(activity.findViewById<LinearLayout>(R.id.mainLayout).getChildAt(3) is InMobiBanner)
        activity.addVehicle(Vehicle(plate = "1234BCD", country = "es"))
        // The first vehicle shows nothing; the second shows one interstitial.
        assertEquals(0, InMobiInterstitial.shows)
        activity.addVehicle(Vehicle(plate = "5678BCD", country = "es"))
        assertEquals(1, InMobiInterstitial.shows)
    }
}
