/*
 * Holds the views of one vehicle card in a RecyclerView and handles the card's popup menu. Every
 * child view is looked up once when the holder is built. The init block then makes a click on the
 * share icon and a long press on the row open the same popup. A selected menu item goes through
 * the companion helpers to handleMenuAction. That method logs an analytics event when analytics is
 * present, then runs a web search on the vehicle label, saves or shares a watermarked image of the
 * whole row, or scrolls the activity's list.
 */
package app.car.list.holder

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.internal.view.SupportMenu
import androidx.recyclerview.widget.RecyclerView

import app.telemetry.Analytics
import app.ui.ids.ViewIds
import app.ui2.StoragePermissionRunnable
import app.ui2.ToastMessages
import app.ui2.ImageUtilsKt.createWatermarkedBitmap
import app.ui2.ImageUtilsKt.saveBitmapToGallery

import com.talrinor.platenumber.unofficial.R

import java.io.File

class CarViewHolder(val activity: Activity, val analytics: Analytics?, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Every lookup is assigned to a non-null type, so the row layout must contain each of these
     * ids; a missing one throws when the holder is constructed.
     */
    val plateLabelText: TextView = itemView.findViewById(ViewIds.plateLabelText)
    val vehicleLabel: TextView = itemView.findViewById(ViewIds.vehicleLabel)
    val vehicleLabelText: TextView = itemView.findViewById(ViewIds.vehicleLabelText)
    val fuelLabel: TextView = itemView.findViewById(ViewIds.fuelLabel)
    val fuelLabelText: TextView = itemView.findViewById(ViewIds.fuelLabelText)
    val vinLabel: TextView = itemView.findViewById(ViewIds.vinLabel)
    val vinLabelText: TextView = itemView.findViewById(ViewIds.vinLabelText)
    val nbDoorsLabel: TextView = itemView.findViewById(ViewIds.nbDoorsLabel)
    val nbDoorsText: TextView = itemView.findViewById(ViewIds.nbDoorsText)
    val genreLabel: TextView = itemView.findViewById(ViewIds.genreLabel)
    val genreLabelText: TextView = itemView.findViewById(ViewIds.genreLabelText)
    val bodyLabel: TextView = itemView.findViewById(ViewIds.bodyLabel)
    val bodyText: TextView = itemView.findViewById(ViewIds.bodyText)
    val colorLabel: TextView = itemView.findViewById(ViewIds.colorLabel)
    val colorText: TextView = itemView.findViewById(ViewIds.colorText)
    val motorLabel: TextView = itemView.findViewById(ViewIds.motorLabel)
    val motorText: TextView = itemView.findViewById(ViewIds.motorText)
    val powerCHLabel: TextView = itemView.findViewById(ViewIds.powerCHLabel)
    val powerCHText: TextView = itemView.findViewById(ViewIds.powerCHText)
    val powerFiscalLabel: TextView = itemView.findViewById(ViewIds.powerFiscalLabel)
    val powerFiscalText: TextView = itemView.findViewById(ViewIds.powerFiscalText)
    val co2Label: TextView = itemView.findViewById(ViewIds.co2Label)
    val co2Text: TextView = itemView.findViewById(ViewIds.co2Text)
    val regionLabel: TextView = itemView.findViewById(ViewIds.regionLabel)
    val regionText: TextView = itemView.findViewById(ViewIds.regionText)
    val curbWeightLabel: TextView = itemView.findViewById(ViewIds.curbWeightLabel)
    val curbWeightText: TextView = itemView.findViewById(ViewIds.curbWeightText)
    val totalWeightLabel: TextView = itemView.findViewById(ViewIds.totalWeightLabel)
    val totalWeightText: TextView = itemView.findViewById(ViewIds.totalWeightText)
    val gearboxLabel: TextView = itemView.findViewById(ViewIds.gearboxLabel)
    val gearboxText: TextView = itemView.findViewById(ViewIds.gearboxText)
    val circulationDateLabel: TextView = itemView.findViewById(ViewIds.circulationDateLabel)
    val circulationDateText: TextView = itemView.findViewById(ViewIds.circulationDateText)
    val acquisitionDateLabel: TextView = itemView.findViewById(ViewIds.acquisitionDateLabel)
    val acquisitionDateText: TextView = itemView.findViewById(ViewIds.acquisitionDateText)
    val technicalControlLabel: TextView = itemView.findViewById(ViewIds.technicalControlLabel)
    val technicalControlText: TextView = itemView.findViewById(ViewIds.technicalControlText)
    val taxLabel: TextView = itemView.findViewById(ViewIds.taxLabel)
    val taxText: TextView = itemView.findViewById(ViewIds.taxText)
    val insuranceLabel: TextView = itemView.findViewById(ViewIds.insuranceLabel)
    val insuranceText: TextView = itemView.findViewById(ViewIds.insuranceText)
    val insuranceCheck: ImageView = itemView.findViewById(ViewIds.insuranceCheck)
    val extraLabel: TextView = itemView.findViewById(ViewIds.extraLabel)
    val extraText: TextView = itemView.findViewById(ViewIds.extraText)
    val envLabel: TextView = itemView.findViewById(ViewIds.envLabel)
    val envText: TextView = itemView.findViewById(ViewIds.envText)
    val brandLogo: ImageView = itemView.findViewById(ViewIds.brandLogo)
    val country: ImageView = itemView.findViewById(ViewIds.country)
    val carImage: ImageView = itemView.findViewById(ViewIds.carImage)
    val carLoading: ProgressBar = itemView.findViewById(ViewIds.carLoading)
    val envClass: ImageView = itemView.findViewById(ViewIds.envClass)
    val enlarge: TextView = itemView.findViewById(ViewIds.enlarge)
    val date: TextView = itemView.findViewById(ViewIds.date)
    val share: ImageView = itemView.findViewById(ViewIds.share)

    /**
     * opens the card menu on a long press
     */
    class VehicleViewHolderLongClickListener(private val holder: CarViewHolder) : View.OnLongClickListener {
        // Returning true consumes the long press, so the row does not also report a normal click
        // for it.
        override fun onLongClick(v: View): Boolean {
            showOverflowMenu(holder)
            return true
        }
    }

    /**
     * opens the card menu when the share icon is clicked
     */
    private class VehicleViewHolderClickListener(private val holder: CarViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            showOverflowMenu(holder)
        }
    }

    /**
     * dispatch onMenuItemClick on the Holder
     */
    private class VehicleMenuItemClickListener(private val holder: CarViewHolder) : PopupMenu.OnMenuItemClickListener {
        /**
         * Passes on the result of handleMenuAction, which is true for every item.
         */
        override fun onMenuItemClick(item: MenuItem): Boolean {
            return dispatchMenuItem(holder, item)
        }
    }

    /**
     * The lint suppression is needed because MenuBuilder, MenuPopupHelper and SupportMenu are
     * restricted appcompat APIs.
     */
    @SuppressLint("RestrictedApi")
    fun showPopupMenu() {
        // The popup is anchored to the share icon, with Gravity.TOP as its gravity.
        val popup: PopupMenu = PopupMenu(activity, share, Gravity.TOP, 0, R.style.PopupMenuMoreCentralized)
        popup.inflate(R.menu.menu_card)
        val popupMenu = popup.menu
        // The appcompat SupportMenu method works on any API level, while the platform
        // Menu.setGroupDividerEnabled exists only from API 28, hence the version check in the
        // fallback.
        if (popupMenu is SupportMenu) {
            popupMenu.setGroupDividerEnabled(true)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            popupMenu.setGroupDividerEnabled(true)
        }
        popup.setOnMenuItemClickListener(VehicleMenuItemClickListener(this))
        // Relies on the appcompat popup's menu being a MenuBuilder; any other type throws
        // ClassCastException here.
        val menu = popup.menu as MenuBuilder
        // popup.show() is never called; this helper displays the same inflated menu anchored to
        // the share icon so that item icons can be forced visible.
        val menuHelper = MenuPopupHelper(activity, menu, this.share)
        menuHelper.setForceShowIcon(true)
        menuHelper.show()
    }

    /**
     * Returns true for every item id, including ids no branch matches, so callers always see the
     * selection as handled.
     */
    fun handleMenuAction(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.google_search -> {
                try {
                    // The safe calls skip logging when either analytics reference is null, and the
                    // search still runs.
                    analytics?.analytics?.logEvent("google_search", null)
                    val intentSearch = Intent(Intent.ACTION_WEB_SEARCH)
                    // The query is whatever the vehicle label currently shows; an empty label
                    // gives an empty query.
                    intentSearch.putExtra(SearchManager.QUERY, vehicleLabelText.text.toString())
                    activity.startActivity(intentSearch)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(activity, "Unexpected error, maybe you don't have any browser installed on your device", Toast.LENGTH_LONG).show()
                }
            }
            R.id.save_gallery -> {
                analytics?.analytics?.logEvent("save_vehicle_gallery", null)
                try {
                    // Without storage permission nothing is saved in this branch: a toast appears
                    // and the permission runnable is posted to run 2000 ms later.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ToastMessages.INSTANCE.showRequestSaveRights(activity)
                        // A Handler built with no arguments uses the calling thread's looper,
                        // which here is the UI thread that delivered the menu click.
                        Handler().postDelayed(StoragePermissionRunnable(activity), 2000L)
                    } else {
                        // The watermarked bitmap is drawn from the whole card row, not from the
                        // car image alone.
                        saveBitmapToGallery(createWatermarkedBitmap(itemView, activity), activity)
                    }
                } catch (ex: Exception) {
                    // The catch covers both the permission path and the save path, so any failure
                    // ends in a log entry and an error toast.
                    Log.e("share-car", "unable to copy in gallery", ex)
                    ToastMessages.INSTANCE.showSaveErrorToast(activity)
                }
            }
            R.id.share -> {
                analytics?.analytics?.logEvent("share_vehicle", null)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                // There is no try around creating or writing the image, so a failure here
                // propagates out of handleMenuAction.
                val bitmap = createWatermarkedBitmap(itemView, activity)
                // The file name is fixed, so each share overwrites the image from the previous
                // share in the cache directory.
                val file = File("${activity.cacheDir}/car_auto_plate.png")
                // PNG is lossless, so the quality value of 85 is ignored. The stream is closed, so
                // every byte is on disk before the file is shared.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 85, it) }

                // getUriForFile throws IllegalArgumentException unless this authority matches a
                // declared FileProvider whose path configuration covers the cache directory.
                val uri = FileProvider.getUriForFile(activity, "com.example.platenumber.unofficial" + ".provider", file)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

                // The text is sent together with the image, so targets that accept both receive
                // the app name and the link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "${activity.getText(R.string.app_name)} : http://platelink.example/app")

                try {
                    // The chooser makes the user pick a target each time instead of using a
                    // default app.
                    val intent = Intent.createChooser(shareIntent, "Share")
                    ContextCompat.startActivity(activity, intent, Bundle.EMPTY)
                } catch (e: ActivityNotFoundException) {
                    // When no target is found, the error is only printed, and no toast is shown as
                    // in the search branch.
                    e.printStackTrace()
                }
            }
            R.id.scrollBottom -> {
                analytics?.analytics?.logEvent("scroll_bottom", null)
                // The list is found by id in the whole activity rather than through this holder,
                // so it scrolls the activity's main recycler; with 10 items it scrolls to position
                // 9.
                val adapter = activity.findViewById<RecyclerView>(ViewIds.recycler).adapter
                if (adapter != null) {
                    activity.findViewById<RecyclerView>(ViewIds.recycler).scrollToPosition(adapter.itemCount - 1)
                }
            }
            R.id.scrollTop -> {
                analytics?.analytics?.logEvent("scroll_top", null)
                // Scrolls to the first position whether or not the adapter has items.
                activity.findViewById<RecyclerView>(ViewIds.recycler).scrollToPosition(0)
            }
        }
        return true
    }

    companion object {

        @JvmStatic
        fun showOverflowMenu(holder: CarViewHolder) {
            holder.showPopupMenu()
        }

        @JvmStatic
        fun dispatchMenuItem(holder: CarViewHolder, item: MenuItem): Boolean {
            return holder.handleMenuAction(item)
        }
    }

    init {
        // An alpha of 200 out of 255 makes each state colour of the date about 78 percent opaque.
        date.setTextColor(date.textColors.withAlpha(200))
        // The share icon and the long press on the row open the same menu, so each gives access to
        // every action.
        share.setOnClickListener(VehicleViewHolderClickListener(this))
        itemView.setOnLongClickListener(VehicleViewHolderLongClickListener(this))
    }

}
