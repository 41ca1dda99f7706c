package app.plates.recognition

import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ads.AdProvider
import app.countries.Country
import app.vehicle.lookup.secondary.CompositePlateRepository
import com.talrinor.auto.plate.number.model.VehicleNotFound
import com.talrinor.platenumber.activities.main.MainActivity
import com.talrinor.platenumber.unofficial.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask
import testnet.ShadowAesUtils
import testnet.TestNetwork
import testnet.TestNetwork.Response

/** The settings page in the shape CheckAppVersionTask's patterns read (the span markup of a rendered properties file). */
fun settingsPage(version: Int, status: String = "ok", provider: String = "google") = Response(200, listOf(
    "auto.plate.android.version" to "$version", "plate.es.environment.status" to status, "adProvider" to provider
).joinToString("\n") { (key, value) -> "<span class=\"pl-k\">$key</span>=<span class=\"pl-s\">$value</span>" })

/** Starts MainActivity (consent already given) with the test network answering every request; the start-up check has run. */
fun startMain(answer: Response): MainActivity {
    // Runs AsyncTasks on the calling thread, so the start-up version check finishes within
    // setup().
    ShadowPausedAsyncTask.overrideExecutor { it.run() }
    // Written before the activity is built, because setup() runs onCreate and the check right
    // away.
    RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", 0).edit().putBoolean("gdpr", true).commit()
    TestNetwork.respond { answer }
    // Posted dialogs are shown only once the main looper has been idled.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }
}

// The page address is hidden: the test network answers any request with the page.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class VersionCheckTest {
    private lateinit var activity: MainActivity

    @After
    fun reset() = AdProvider.selector.setProviderName(null)

    /**
     * Shown dialogs pile up across the test, so only those added after action() are returned.
     */
    private fun newDialogs(action: () -> Unit): List<String> {
        val before = ShadowDialog.getShownDialogs().size
        action()
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getShownDialogs().drop(before).map { message(it) }
    }

    /**
     * An AlertDialog's message text sits in the view android.R.id.message.
     */
    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * The answer must be set before the click, because the menu check sends its request at once.
     */
    private fun checkFromMenu(answer: Response) = newDialogs {
        TestNetwork.respond { answer }
        shadowOf(activity).clickMenuItem(R.id.check_for_update)
    }

    @Test
    fun aNewerVersionAtStartOffersTheUpdateAndYesOpensTheStore() {
        // 215 is newer than the installed build; 214, used in the other tests, is not.
        activity = startMain(settingsPage(215))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.new_app_available), message(dialog))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The positive button opens the Play Store page with ACTION_VIEW.
        assertEquals("play.google.com", store.data!!.host)
    }

    @Test
    fun noUpdateIsSaidOnlyWhenAskedAndAFailedOrRefusedPageSaysNetworkNeeded() {
        // At start-up an up-to-date version shows no dialog; "no new app" appears only when the
        // check is run from the menu.
        val started = newDialogs { activity = startMain(settingsPage(214)) }
        assertEquals(emptyList<String>(), started)
        assertEquals(listOf(activity.getString(R.string.no_new_app_available)), checkFromMenu(settingsPage(214)))
        val networkNeeded = listOf(activity.getString(R.string.networkNeeded))
        // Both a server error (500) and a refused request (422) give the same network message.
        assertEquals(networkNeeded, checkFromMenu(Response(500, "")))
        assertEquals(networkNeeded, checkFromMenu(Response(422, "")))
    }

    @Test
    fun anyStatusButOkSwitchesOffTheSpanishEnvironmentLabel() {
        // Spain's composite delegate is the environment-label lookup that the settings status
        // switches off.
        val label = (Country.SPAIN.repository as CompositePlateRepository).delegate!!
        fun lookupRequests(): Int {
            TestNetwork.respond { Response(200, "<html></html>") }
            try { label.parsePlate("1234BCD", null) } catch (e: VehicleNotFound) { }
            // Gives 1 and then 0 below, so the request count covers only what followed the respond
            // call just above.
            return TestNetwork.requests.size
        }
        try {
            // "OK" in capitals still keeps the label on, so the status comparison ignores case.
            activity = startMain(settingsPage(214, "OK"))
            assertEquals(1, lookupRequests())
            checkFromMenu(settingsPage(214, "off"))
            assertEquals(0, lookupRequests())
        } finally {
            // deactivate() can't be undone, and Country.SPAIN outlives this test in the shared sandbox.
            label.javaClass.getDeclaredField("active").apply { isAccessible = true }.setBoolean(label, true)
        }
    }
}
