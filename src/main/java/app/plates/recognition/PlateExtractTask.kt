/*
 * Looks up plate numbers for a picked image off the main thread and shows them in the search bar.
 * doInBackground resolves the image file from the first Intent and returns plates cached in shared
 * preferences under that file's key. On a cache miss it sends the image as base64 JPEG to a
 * recognition endpoint, reads the "results" list and caches it. The result is always a list of
 * strings, with the companion's marker lists standing for failure. onPostExecute re-enables the
 * search bar, then fills in one plate, "???" or a network error, or opens a dialog to choose among
 * several plates.
 */
package app.plates.recognition

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.proxy.HttpGetter.HttpRequest

import app.storage.PlateCache
import app.storage.PlateListType
import d.common.media.picker.ImageFileResolver
import app.main.ui.DismissDialogListener
import app.main.ui.SearchResultHandler
import app.main.ui.SearchSuggestionClickListener
import app.ui2.Base64PassphraseKey
import app.ui2.FileKeys

import com.talrinor.platenumber.activities.main.components.SearchBarComponent
import com.talrinor.platenumber.unofficial.R

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException

import net.jalvovia.HttpRequester

import java.io.ByteArrayOutputStream
import java.net.ConnectException

/**
 * A null plateCache skips both the cache read and the cache write, so every image goes to the
 * network.
 */
class PlateExtractTask(private val searchBar: SearchBarComponent, private val resultHandler: SearchResultHandler, private val plateCache: PlateCache?) : AsyncTask<Any, Void, Any>() {
    // Read when a picture is sent; a key that can't read it makes the request a network failure.
    val recognitionUrl: String by lazy { Base64PassphraseKey("AKDW2BDG5KyRRPaaKJDeo8MOVpqDwgFgKvBE15=").decrypt("9AE9954F10E4A80BEE6A35E26C1F7BE8256C23A81EFF48FA3C23C987B999BCCE9CAE62BE1D640234C96E90BA68A305481062FADE9D2621029AD95831BFC96805A1F2A07906EC0FDFC93A0FA197A6A27D47B24CC350956213FB06D704EC005E98FF5702648F97BC70B3C2434DE88E5D159FAB5F661463C3B91CE4994617B0FC2F") }
    val plateApi = HttpRequester()

    /**
     * Only the first argument is used, and every argument is cast to Intent, so any other type
     * throws ClassCastException.
     */
    override fun doInBackground(vararg intents: Any) : Any {
        val context = searchBar.context
        val intentArray = intents.map { it as Intent }
        // Asks the media scanner to index the picked file's URI before it is read.
        if (intentArray[0] != null && intentArray[0].data != null && context != null) {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = intentArray[0].data
            context.sendBroadcast(mediaScanIntent)
        }

        // When no file resolves, control falls through to the final unknownPlates return.
        val file = ImageFileResolver.resolve(intentArray[0])
        if (file != null) {
            if (plateCache != null) {
                var possiblePlates: List<String>? = null
                try {
                    // The "" default makes a missing key a cache miss, and malformed JSON is
                    // swallowed below, so both fall through to the network request.
                    val json = plateCache.preferences.getString(FileKeys.keyFor(file), "")
                    if (json != null && json.isNotEmpty()) {
                        possiblePlates = Gson().fromJson(json, PlateListType().type)
                    }
                } catch (e: JsonSyntaxException) {
                }
                // An empty cached list is still non-null, so an image that earlier yielded no
                // plates is not sent again and later shows "???".
                if (possiblePlates != null) {
                    return possiblePlates
                }
            }
            // A file that doesn't decode as an image gives "???" too.
            val bitmap = BitmapFactory.decodeFile(file.path) ?: return unknownPlates
            val jpegStream = ByteArrayOutputStream()
            // Any source format is re-encoded as JPEG at maximum quality before encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream)
            val imageBase64 = Base64.encodeToString(jpegStream.toByteArray(), Base64.DEFAULT)

            val responseJson = try {
                // Any exception here, including ConnectException, becomes the network-error
                // marker.
                plateApi.post(recognitionUrl, HttpRequest(imageBase64, null, null, null, 0,30))
            } catch (ignore: Exception) {
                return networkErrors
            }

            val rawPlates = try {
                Gson().fromJson(responseJson, Map::class.java)
            } catch (ignore: JsonSyntaxException) {
                return networkErrors
            }

            // For example, {"results":[{"plate":"AB12"},{"score":1}]} gives ["AB12"]. A missing or
            // non-list "results" gives an empty list.
            val plates = (rawPlates["results"] as? List<*> ?: emptyList<Any>())
                .mapNotNull { (it as? Map<*, *>)?.get("plate") as? String }

            // Empty results are cached too, so the image is not sent again.
            if (plateCache != null) {
                try {
                    val edit = plateCache.preferences.edit()
                    edit.putString(FileKeys.keyFor(file), Gson().toJson(plates))
                    edit.apply()
                } catch (ignore: JsonIOException) {
                    Log.e("ExtractPlatesCache", "Unable to save plates")
                } catch (ignore: AssertionError) {
                    Log.e("ExtractPlatesCache", "Unable to save plates")
                }
            }
            return plates
        }
        return unknownPlates
    }

    override fun onPostExecute(o: Any) {
        // Relies on doInBackground always returning a List<String>.
        val plates = o as List<String>
        var dialog: AlertDialog? = null
        // Tells the listener the search is over before the result is shown.
        searchBar.listener?.onSearchStateChanged(false)
        searchBar.enableButtons()
        if (plates.isEmpty()) {
            searchBar.setPlateNumber(unknownPlates[0])
        } else if (plates.toTypedArray().contentEquals(networkErrors.toTypedArray())) {
            // Set before the error: replacing a non-empty text clears the error the field shows.
            searchBar.setPlateNumber(unknownPlates[0])
            val activity = searchBar.activity
            // The error is shown only while the search bar is attached to an activity.
            if (activity != null) {
                searchBar.showError(searchBar.getText(R.string.networkIssue).toString())
            }
        } else {
            // A single plate is written straight into the field with no dialog.
            if (plates.size == 1) {
                searchBar.setPlateNumber(plates[0])
            } else {
                // With no activity the dialog stays null, so the rows below are built but never
                // shown.
                val activity = resultHandler.searchFragment.activity
                if (activity != null) {
                    dialog = AlertDialog.Builder(activity, R.style.aboutDialog).create()
                }
                if (dialog != null) {
                    dialog!!.setCanceledOnTouchOutside(false)
                }
                if (dialog != null) {
                    val format = resultHandler.searchFragment.getText(R.string.multiple_plates).toString()
                    // The count fills the format, e.g. three plates give the string with 3
                    // substituted.
                    dialog!!.setTitle(String.format(format, plates.size))
                }
                if (dialog != null) {
                    val layoutParams = dialog!!.window?.attributes
                    if (layoutParams != null) {
                        layoutParams.gravity = Gravity.CENTER
                    }
                }
                if (dialog != null) {
                    dialog!!.setIcon(R.mipmap.ic_launcher)
                }
                val layout = LinearLayout(resultHandler.searchFragment.context)
                layout.orientation = LinearLayout.VERTICAL
                val scrollView = ScrollView(resultHandler.searchFragment.context)
                scrollView.addView(layout)
                for (plate in plates) {
                    val textView = TextView(resultHandler.searchFragment.context)
                    textView.gravity = Gravity.CENTER_HORIZONTAL
                    textView.text = plate
                    textView.setTextColor(Color.WHITE)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
                    if (dialog != null) {
                        // Each row's listener gets the row, the handler, the dialog and the row
                        // layout.
                        textView.setOnClickListener(SearchSuggestionClickListener(textView, resultHandler, dialog!!, layout))
                    }
                    layout.addView(textView)
                }
                val resources = resultHandler.searchFragment.getResources()
                // Converts 20dp to pixels, e.g. 40 on a display with density 2.0.
                val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.displayMetrics).toInt()
                if (dialog != null) {
                    // The bottom padding is 0, and the other three sides use the converted
                    // padding.
                    dialog!!.setView(scrollView, padding, padding, padding, 0)
                }
                if (dialog != null) {
                    // Cancel uses the shared DismissDialogListener instance.
                    dialog!!.setButton(DialogInterface.BUTTON_POSITIVE, resultHandler.searchFragment.getText(R.string.action_cancel), DismissDialogListener.instance)
                }
                if (dialog != null) {
                    dialog!!.show()
                }
            }
        }
    }

    companion object {
        // Marker results: the request failed, or no image file could be resolved
        val networkErrors = listOf("network")
        /**
         * Its first element is also the text shown when no plate was found.
         */
        val unknownPlates = listOf("???")
    }
}
