package app.main.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.BitmapUtilsKt
import com.google.android.material.textfield.TextInputEditText
import com.talrinor.platenumber.activities.main.MainActivity
import com.talrinor.platenumber.unofficial.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import testnet.ShadowAesUtils
import testnet.TestNetwork
import testnet.TestNetwork.Response
import java.io.File
import java.io.IOException
import java.io.UncheckedIOException
import java.util.Base64

// The recognition address is a hidden value: the test network answers the POST that carries the Base64 photo.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class PlateFromPhotoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * AsyncTask work queues here and runs only when idle() drains it.
     */
    private val background = PausedExecutorService()
    private lateinit var activity: MainActivity
    private val plate get() = activity.findViewById<TextInputEditText>(R.id.plate)
    private val photos get() = TestNetwork.requests.filter { it.isPhoto() }

    /** The recognition request: a POST whose body is a Base64 JPEG. */
    private fun TestNetwork.Request.isPhoto() = method == "POST" &&
        runCatching { Base64.getMimeDecoder().decode(body).take(2) == listOf<Byte>(-1, -40) }.getOrDefault(false)

    private fun answer(plates: String) = Response(200, """{"results":[$plates]}""")

    /** Starts MainActivity, answering the recognition request with [recognition] and anything else with 404. */
    private fun start(recognition: () -> Response) {
        app.getSharedPreferences("userPreferences", 0).edit().putBoolean("gdpr", true).commit()
        TestNetwork.respond { if (it.isPhoto()) recognition() else Response(404, "") }
        // Must be set before the activity is built so that its tasks use the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit // the location permission request
    }

    private fun idle() {
        // Background results post main-thread work that can queue more background work, so this
        // loops until nothing is queued.
        do { background.runAll(); shadowOf(Looper.getMainLooper()).idle() } while (background.hasQueuedTasks())
    }

    /** Camera button, then the chooser's choice; returns the chooser. */
    private fun choose(choice: Int): AlertDialog {
        activity.findViewById<View>(R.id.picture).performClick()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        // Choice 0 leaves the chooser open so the caller can press one of its buttons.
        if (choice != 0) chooser.findViewById<View>(choice)!!.performClick()
        idle()
        return chooser
    }

    /** Picks a small JPEG from the gallery and answers the started activity as the gallery would. */
    private fun pickPhoto(image: Uri = photoFile()) {
        choose(R.id.lytGalleryPick)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(image))
        idle()
    }

    private fun View.withText(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (0 until ((this as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { (this as ViewGroup).getChildAt(it).withText(text) }

    /**
     * A different colour gives different bytes, so the photo misses the recognition cache.
     */
    private fun photoFile(color: Int = 0xff336699.toInt()): Uri {
        val file = File(app.cacheDir, "photo.jpg")
        val bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun onePlateFillsTheFieldAndIsCachedForTheSamePhoto() {
        start { answer("""{"plate":"AB123CD"}""") }
        pickPhoto()
        assertEquals("AB123CD", plate.text.toString())
        assertTrue(activity.findViewById<View>(R.id.picture).isClickable)
        assertEquals(1, photos.size)
        val cache = app.getSharedPreferences("PlatesRecognitionCache", 0).all
        // The cache stores the recognised plates as a JSON array.
        assertEquals(listOf("[\"AB123CD\"]"), cache.values.toList())

        plate.setText("")
        pickPhoto()
        assertEquals("AB123CD", plate.text.toString())
        // The same photo is answered from the cache: still one request.
        assertEquals(1, photos.size)
    }

    @Test
    fun severalPlatesOpenAChooserWhoseChoiceFillsTheField() {
        // An entry with no plate is ignored, so the chooser offers 2.
        start { answer("""{"plate":"AB123CD"},{"plate":"XY987ZT"},{"score":1}""") }
        pickPhoto()
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        val screen = chooser.window!!.decorView
        assertNotNull(screen.withText(app.getString(R.string.multiple_plates).format(2)))
        screen.withText("XY987ZT")!!.performClick()
        idle()
        assertEquals("XY987ZT", plate.text.toString())
        assertTrue(!chooser.isShowing)
    }

    @Test
    fun noPlateOrNoNetworkLeavesQuestionMarks() {
        var offline = false
        start { if (offline) throw UncheckedIOException(IOException("offline")) else answer("") }
        pickPhoto()
        assertEquals("???", plate.text.toString())
        // No plate found is not an error: "???" with no field error.
        assertNull(plate.error)

        offline = true
        pickPhoto(photoFile(0xff996633.toInt()))
        // The new colour misses the cache, so a second request is made and fails.
        assertEquals(2, photos.size)
        assertEquals("???", plate.text.toString())
        assertEquals(app.getString(R.string.networkIssue), plate.error.toString())
    }

    @Test
    fun cancelledChooserOrUnreadablePhotoStartsNoRecognition() {
        start { answer("""{"plate":"AB123CD"}""") }
        val chooser = choose(0)
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // A file that cannot be read shows a toast and sends nothing.
        pickPhoto(Uri.fromFile(File(app.cacheDir, "missing.jpg")))
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        assertEquals("", plate.text.toString())
        assertTrue(photos.isEmpty())
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoJustLargerThanTheBoxIsReadWholeNotAtHalfSize() {
        // A one-pixel checkerboard: read at half size it turns one colour, read whole it keeps both.
        val (w, h) = 1000 to 1010
        val file = File(app.cacheDir, "board.png")
        // Pixel i is at x = i % w, y = i / w; an even x + y sum is black.
        val board = Bitmap.createBitmap(IntArray(w * h) { if ((it % w + it / w) % 2 == 0) Color.BLACK else Color.WHITE }, w, h, Bitmap.Config.ARGB_8888)
        file.outputStream().use { board.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val out = BitmapUtilsKt.decodeSampledBitmap(file, 1000f, 1000f)
        val reds = IntArray(out.width * out.height).also { out.getPixels(it, 0, out.width, 0, 0, out.width, out.height) }.map(Color::red)
        // A red value under 64 is dark and over 192 is light; both must remain.
        assertTrue(reds.any { it < 64 } && reds.any { it > 192 })
    }
}
