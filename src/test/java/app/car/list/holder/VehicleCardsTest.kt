package app.car.list.holder

import android.Manifest
import android.app.AlertDialog.BUTTON_POSITIVE
import android.app.SearchManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.ui.vehicles.VehicleListController
import app.main.ui.vehicles.VehicleSwipeCallback
import app.storage.ImageDiskCache
import app.storage.VehicleResultRepository
import com.jsibbold.zoomage.ZoomageView
import com.talrinor.auto.plate.number.model.Brand
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.platenumber.unofficial.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testnet.TestNetwork
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.UncheckedIOException
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

// The image address prefix is a hidden value the app's key can't decrypt here; every card below names its own address.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [testnet.ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class VehicleCardsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity
    private lateinit var list: VehicleListController
    // An 8x8 WBMP: every byte is ASCII, so it passes through the test network's text body.
    private val wbmp = String(byteArrayOf(0, 0, 8, 8) + ByteArray(8), Charsets.ISO_8859_1)

    /** The list as the app builds it: saved vehicles, R.id.recycler, VehicleListController.setUp. */
    private fun start(vararg saved: Vehicle): VehicleAdapter {
        // Saves only when vehicles are given, so a bare start() reloads whatever an earlier start
        // or change saved.
        if (saved.isNotEmpty()) VehicleResultRepository(app).saveVehicles(saved.toList())
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        // A lone RecyclerView with R.id.recycler replaces the activity's content so that setUp
        // finds its list there.
        activity.setContentView(RecyclerView(activity).apply { id = R.id.recycler })
        list = VehicleListController(null).also { it.setUp(activity) }
        // Runs the queued layout pass; without it, findViewHolderForAdapterPosition has no holders
        // to return.
        idle()
        return list.vehicleAdapter
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun holder(position: Int) = list.cardRecyclerView.findViewHolderForAdapterPosition(position) as CarViewHolder
    private fun resId(view: ImageView) = shadowOf(view.drawable).createdFromResId
    /**
     * Every request fails with an I/O error, so photos end in their failure path.
     */
    private fun offline() = TestNetwork.respond { throw UncheckedIOException(IOException("offline")) }
    private fun waitForPhotos(vararg holders: CarViewHolder) {
        // Polls for up to 500 rounds of 10 ms (about 5 s) and returns as soon as every spinner is
        // gone. A timeout does not fail here; the assertions that follow do.
        repeat(500) { if (holders.all { it.carLoading.visibility == View.GONE }) return; Thread.sleep(10); idle() }
    }

    @Test
    fun cardShowsFilledFieldsOnlyAndARecycledCardDropsThePreviousOnes() {
        offline()
        val date = Date(1_600_000_000_000)
        start(Vehicle(description = "Peugeot 208", plate = "AB-123-CD", brand = Brand.PEUGEOT, fuelType = "Diesel", color = " ",
                circulationDate = "03/2015", insurance = "True", environmentClass = "midavio3", country = "it", date = date,
                searchLocation = "Roma", location = Pair(41.9, 12.5), imageUrl = "http://img.test/details"),
            Vehicle(plate = "XY", insurance = "nein", country = "fr"), Vehicle(environmentClass = "Euro 9", country = "it"))
        val h = holder(0)
        // Shown before as text (no image for its class), then recycled for a class with an image.
        list.vehicleAdapter.onBindViewHolder(h, 2)
        list.vehicleAdapter.onBindViewHolder(h, 0)
        // A class shown as an image must clear the text left over from the earlier text-only bind.
        assertEquals("", h.envText.text.toString())
        assertEquals("AB-123-CD", h.plateLabelText.text.toString())
        assertEquals("Peugeot 208", h.vehicleLabelText.text.toString())
        assertEquals("Diesel", h.fuelLabelText.text.toString())
        assertEquals("Mar 2015", h.circulationDateText.text.toString())
        // The date is formatted with the French pattern, and the search place follows on a new
        // line.
        assertEquals(SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE).format(date) + "\nRoma", h.date.text.toString())
        listOf(h.fuelLabel, h.circulationDateLabel, h.insuranceCheck, h.envClass, h.envLabel).forEach { assertEquals(View.VISIBLE, it.visibility) }
        // A blank colour (" ") counts as empty, so its label and text stay hidden.
        listOf(h.colorLabel, h.colorText, h.vinLabel, h.co2Label, h.extraLabel).forEach { assertEquals(View.GONE, it.visibility) }
        // "True" insurance shows R.drawable.si, and the environment class picks its own drawable.
        assertEquals(listOf(R.drawable.peugeot, R.drawable.flag_it, R.drawable.si, R.drawable.midavio3),
            listOf(h.brandLogo, h.country, h.insuranceCheck, h.envClass).map(::resId))

        list.vehicleAdapter.onBindViewHolder(h, 1)
        // No brand falls back to R.drawable.unknown, and "nein" insurance shows R.drawable.no.
        assertEquals(listOf(R.drawable.unknown, R.drawable.flag_fr, R.drawable.no), listOf(h.brandLogo, h.country, h.insuranceCheck).map(::resId))
        listOf(h.vehicleLabel, h.fuelLabel, h.envClass, h.envLabel, h.carLoading, h.carImage).forEach { assertEquals(View.GONE, it.visibility) }
        h.date.performClick()
        // A vehicle with no location starts nothing when its date is tapped.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * A tall screen lays out all three cards, so each one has a holder to fetch.
     */
    @Test @Config(qualifiers = "h1200dp")
    fun photoComesFromMemoryThenTheBitmapsCacheThenTheNetworkAndTheSpinnerStopsEitherWay() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ImageDiskCache(app).preferences.edit().putString("http://img.test/cached", Base64.encodeToString(png.toByteArray(), 0)).commit()
        TestNetwork.respond { if (it.url.endsWith("/net")) TestNetwork.Response(200, wbmp) else throw UncheckedIOException(IOException("down")) }
        val adapter = start(*listOf("net", "down", "cached").map { Vehicle(description = it, imageUrl = "http://img.test/$it", country = "fr") }.toTypedArray())
        val (net, down, cached) = (0..2).map(::holder)
        waitForPhotos(net, down, cached)
        // Widths 8 and 4 prove the sources: the 8x8 WBMP came from the network, and the 4x4 PNG
        // came from the disk cache.
        assertEquals(listOf(8, 4), listOf(net, cached).map { (it.carImage.drawable as BitmapDrawable).bitmap.width })
        listOf(net.carImage, net.enlarge, cached.carImage).forEach { assertEquals(View.VISIBLE, it.visibility) }
        listOf(down.carImage, down.carLoading).forEach { assertEquals(View.GONE, it.visibility) }
        assertTrue(ImageDiskCache(app).preferences.contains("http://img.test/net"))
        // The cached address never reaches the network; only "net" and "down" are requested, in
        // that order.
        assertEquals(listOf("http://img.test/net", "http://img.test/down"), TestNetwork.requests.map { it.url })

        // Rebinding the failed card to the "net" vehicle must take the bitmap from memory: the
        // request count stays 2.
        adapter.onBindViewHolder(down, 0)
        waitForPhotos(down)
        assertEquals(View.VISIBLE, down.carImage.visibility)
        assertEquals(2, TestNetwork.requests.size)
    }

    @Test
    fun tappingThePhotoOpensTheZoomDialogAndOkClosesItWithoutTheBanner() {
        TestNetwork.respond { TestNetwork.Response(200, wbmp) }
        start(Vehicle(description = "Fiat Panda", imageUrl = "http://img.test/zoom", country = "it"))
        val h = holder(0)
        waitForPhotos(h)
        h.carImage.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val zoom = find<ZoomageView>(dialog.window!!.decorView).single()
        assertEquals((h.carImage.drawable as BitmapDrawable).bitmap, (zoom.drawable as BitmapDrawable).bitmap)
        val container = zoom.parent as ViewGroup
        assertTrue(find<TextView>(container).any { it.text.startsWith(activity.getText(R.string.car_legend_info)) })
        // The container holds one more child while the dialog is shown than after OK closes it.
        assertEquals(3, container.childCount)
        dialog.getButton(BUTTON_POSITIVE).performClick(); idle()
        assertFalse(dialog.isShowing)
        assertEquals(2, container.childCount)
    }

    /**
     * Depth-first list of a view and all its descendants, root first.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private inline fun <reified T : View> find(view: View): List<T> = views(view).filterIsInstance<T>()

    @Test
    fun tappingTheDateOpensTheSearchPlaceOnAMap() {
        start(Vehicle(plate = "1", country = "fr", location = Pair(48.5, 2.25)))
        holder(0).date.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The coordinates are written with six decimals, so 48.5 becomes "48.500000".
        assertEquals("geo:48.500000,2.250000", intent.dataString)
    }

    @Test
    fun cardMenuSearchesSavesSharesAndScrolls() {
        offline()
        // Twenty cards, more than fit on screen, so scrolling to the bottom has to move to index
        // 19.
        start(*(listOf(Vehicle(description = "Peugeot 208", imageUrl = "http://img.test/menu", country = "fr")) +
            List(19) { Vehicle(plate = "P$it", country = "fr") }).toTypedArray())
        val h = holder(0)
        waitForPhotos(h)
        // The long click must be handled before the menu items below are dispatched to this
        // holder.
        assertTrue(h.itemView.performLongClick())
        fun menu(id: Int) = CarViewHolder.dispatchMenuItem(h, RoboMenuItem(id))

        menu(R.id.google_search)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_WEB_SEARCH, it.action)
            assertEquals("Peugeot 208", it.getStringExtra(SearchManager.QUERY))
        }

        menu(R.id.save_gallery)
        // Without the storage permission, the first save only shows a toast.
        assertEquals(activity.getString(R.string.request_save_rights), ShadowToast.getTextOfLatestToast())
        // The permission request is posted with a delay, so advancing the clock 2 s lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        menu(R.id.save_gallery)
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), activity.getString(R.string.app_name)).listFiles()!!
        // The name is "IMG_" plus 8 digits, "_", 9 digits and ".jpg", and the file is not empty.
        assertTrue(saved.single().name.matches(Regex("IMG_\\d{8}_\\d{9}\\.jpg")) && saved.single().length() > 0)

        menu(R.id.share)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/*", send.action to send.type)
        // The shared image goes through the app's content provider rather than a file path.
        assertEquals("com.example.platenumber.unofficial.provider", send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.authority)
        assertTrue(File(activity.cacheDir, "car_auto_plate.png").length() > 0)

        val layout = list.cardRecyclerView.layoutManager as LinearLayoutManager
        menu(R.id.scrollBottom); idle()
        assertEquals(19, layout.findLastVisibleItemPosition())
        menu(R.id.scrollTop); idle()
        assertEquals(0, layout.findFirstVisibleItemPosition())
    }

    @Test
    fun swipingACardRemovesItAndTheListStaysSaved() {
        val adapter = start(*listOf("1", "2", "3").map { Vehicle(plate = it, country = "fr") }.toTypedArray())
        // Calls onSwiped directly, without a touch gesture; it must remove the item and save the
        // list.
        VehicleSwipeCallback(list, 0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT).onSwiped(holder(1), ItemTouchHelper.LEFT)
        assertEquals(listOf("1", "3"), adapter.vehicles.map { it.plate })
        assertEquals(listOf("1", "3"), VehicleResultRepository(app).loadVehicles().map { it.plate })
    }

    @Test
    fun theListIsSavedWhenItChangesAndComesBackOnTheNextStart() {
        val adapter = start()
        assertEquals(0, adapter.itemCount)
        // The insert alone does not save; the listener call below is what persists the list.
        adapter.vehicles.add(0, Vehicle(plate = "AB-123-CD", brand = Brand.PEUGEOT, country = "fr"))
        adapter.notifyItemInserted(0)
        adapter.vehiclesListener.onVehiclesChanged(adapter.vehicles)
        // This second start saves nothing, so the card can only come from what the listener
        // stored.
        start()
        assertEquals("AB-123-CD", holder(0).plateLabelText.text.toString())
    }
}
