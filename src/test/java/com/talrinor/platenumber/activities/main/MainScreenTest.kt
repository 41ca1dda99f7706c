package com.talrinor.platenumber.activities.main

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.countries.Country
import plate.lookup.us.State
import app.storage.VehicleResultRepository
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.platenumber.unofficial.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import testnet.TestNetwork
import testnet.TestNetwork.Response
import java.io.IOException
import java.io.UncheckedIOException
import java.time.Duration

/** The main screen's jobs as the app builds them, lookups answered by the test network. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [testnet.ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class MainScreenTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE)
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // gdpr=true keeps the consent dialog away, so latestDialog() sees only dialogs a test
        // opens; IRELAND selects the lookup the responder below answers. commit() writes
        // synchronously before the activity starts.
        prefs.edit().putBoolean("gdpr", true).putBoolean("gps", false).putString("country", "IRELAND").commit()
        // The Irish lookup posts the plate; anything else (the version check) fails.
        TestNetwork.respond { req ->
            if (req.method == "POST" && req.body!!.contains("191D12345")) Response(200, """{"vehicle":{"details":"Ford Focus","year":"2019"}}""")
            else Response(400, "")
        }
        // Idling right after setup runs what the activity posted while starting, so each test
        // begins from a settled screen.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private val plate get() = main.findViewById<TextInputEditText>(R.id.plate)
    private val searchButton get() = main.findViewById<ImageButton>(R.id.search)
    private val vehicles get() = main.vehicleCardsComponent.vehicleAdapter.vehicles
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Joins every text in the dialog's view tree with "|", so title, message, buttons and list
     * rows can all be searched at once.
     */
    private fun dialogText(dialog: AlertDialog) = (dialog.window!!.decorView.let { views(it) }).filterIsInstance<TextView>().joinToString("|") { it.text }
    /**
     * Depth first, each view before its children.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Lets the drawer's slide finish, as frames would. */
    private fun settle(drawer: DrawerLayout) = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }

    private fun search(text: String) {
        plate.setText(text)
        searchButton.performClick()
    }

    /**
     * The lookup answers off the main thread in real time, so this polls: at most 500 × 10 ms,
     * about 5 s. It then returns quietly and leaves the assertions to fail. idle() runs whatever
     * the lookup posts back to the main thread.
     */
    private fun awaitSearch() {
        repeat(500) { if (main.progressBar.visibility != View.VISIBLE) return; Thread.sleep(10); idle() }
    }

    @Test
    fun searchPutsTheFoundVehicleOnTopWithTheGpsPlaceAndIgnoresASecondPress() {
        // Set before the search so the found vehicle is stored with this place.
        main.locationHelper.lastLocation = Location("gps").apply { latitude = 53.35; longitude = -6.26 }
        search("191D12345")
        // Right after the press the search is running: spinner shown, button not clickable.
        assertEquals(View.VISIBLE, main.progressBar.visibility)
        assertFalse(searchButton.isClickable)
        // A second search while the first is running must send nothing, as the POST count below
        // checks.
        main.onPlateSearch("191D12345")
        awaitSearch()
        assertEquals(1, TestNetwork.requests.count { it.method == "POST" })
        val found = vehicles[0]
        assertEquals(listOf("Ford Focus", 53.35 to -6.26), listOf(found.description, found.location))
        assertTrue(searchButton.isClickable)
        assertEquals(1, VehicleResultRepository(app).loadVehicles().size)
    }

    @Test
    fun aMissOrANetworkFailureShowsItsMessageOnTheFieldAndAShortPlateIsNotSearched() {
        // This plate's body doesn't match, so the responder gives 400, which the app shows as not
        // found.
        search("ZZ99999")
        awaitSearch()
        assertEquals(main.getString(R.string.notFound), plate.error)
        // Function can't throw IOException, so the failure is wrapped; TestNetwork unwraps it into
        // the IOException the app sees.
        TestNetwork.respond { throw UncheckedIOException(IOException("offline")) }
        search("191D12345")
        awaitSearch()
        assertEquals(main.getString(R.string.networkIssue), plate.error)
        assertTrue(searchButton.isClickable)
        // Emptied here so the check below sees only what the short plate sends.
        TestNetwork.requests.clear()
        // A two-character plate is rejected on the field before any request is made.
        search("AB")
        assertEquals(main.getString(R.string.plate_longer), plate.error)
        assertTrue(TestNetwork.requests.isEmpty())
        assertTrue(vehicles.isEmpty())
    }

    @Test
    fun clearEmptiesTheFieldAndItsError() {
        // The short plate leaves an error on the field, so the clear button has one to remove.
        search("AB")
        main.findViewById<ImageButton>(R.id.clear).performClick()
        assertEquals("", plate.text.toString())
        assertNull(plate.error)
    }

    @Test
    fun choosingACountryFromTheDrawerWarnsWhenPartialSwitchesAndClosesTheDrawer() {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // false opens it without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false)
        // Back with the drawer open closes the drawer and must not finish the activity.
        main.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        drawer.openDrawer(GravityCompat.START, false)
        // A state saved beforehand should be shown once the USA is chosen.
        prefs.edit().putString("state", "CALIFORNIA").commit()
        // Runs the drawer item's listener as a tap would.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.usa, 0)
        settle(drawer)
        assertTrue(dialogText(latestDialog()).contains(main.getString(R.string.warning)))
        assertEquals(Country.USA, main.selectedCountry)
        assertEquals("USA", prefs.getString("country", null))
        assertEquals(R.drawable.flag_us, shadowOf(main.findViewById<ImageView>(R.id.plate_country).drawable).createdFromResId)
        val state = main.findViewById<TextView>(R.id.state)
        assertEquals(View.VISIBLE, state.visibility)
        assertEquals(State.CALIFORNIA.displayName, state.text)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun tappingTheStateOpensThePickerAndTheChoiceIsSavedAndShown() {
        // Choosing the USA makes the state field visible and tappable.
        main.onCountrySelected(Country.USA)
        val state = main.findViewById<TextView>(R.id.state)
        state.performClick()
        idle()
        // single() fails if the Texas row appears twice or not at all.
        views(latestDialog().window!!.decorView).filterIsInstance<TextView>().single { it.text == State.TEXAS.displayName }.performClick()
        idle()
        assertEquals("TEXAS", prefs.getString("state", null))
        assertEquals(State.TEXAS, main.selectedState)
        assertEquals(State.TEXAS.displayName, state.text)
    }

    @Test
    fun optionsMenuItemsDoTheirJobs() {
        val shadow = shadowOf(main)
        // Each item's work is idled so its dialog or started intent is in place before the checks.
        fun menu(id: Int) { main.onOptionsItemSelected(RoboMenuItem(id)); idle() }

        menu(R.id.about)
        assertTrue(dialogText(latestDialog()).contains("3.2.6"))
        menu(R.id.rate_app)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // nextStartedActivity hands out started intents in order and removes each, so the share
        // check below sees only the chooser.
        assertEquals(Intent.ACTION_VIEW, shadow.nextStartedActivity.action)
        menu(R.id.share_app)
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        menu(R.id.allow_gps)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadow.lastRequestedPermission.requestedPermissions.toList())
        // The request code must match the one the app asked with; 0 is
        // PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(305, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        assertTrue(prefs.getBoolean("gps", false))

        main.addVehicle(Vehicle(plate = "AB123CD", country = "ie"))
        menu(R.id.clear_all)
        assertTrue(vehicles.isEmpty())
        assertTrue(VehicleResultRepository(app).loadVehicles().isEmpty())

        // Clearing images must empty both the bitmap and the plate-recognition caches.
        val bitmaps = app.getSharedPreferences("bitmaps", Context.MODE_PRIVATE)
        val plates = app.getSharedPreferences("PlatesRecognitionCache", Context.MODE_PRIVATE)
        bitmaps.edit().putString("x", "y").commit()
        plates.edit().putString("x", "y").commit()
        menu(R.id.clear_bitmaps)
        assertTrue(bitmaps.all.isEmpty() && plates.all.isEmpty())
    }
}
