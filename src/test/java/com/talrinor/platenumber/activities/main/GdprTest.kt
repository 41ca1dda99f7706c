package com.talrinor.platenumber.activities.main

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.talrinor.platenumber.unofficial.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * setup() takes each activity through create, start and resume, so a dialog shown at start is
 * already up when the test looks.
 */
@RunWith(RobolectricTestRunner::class)
class GdprTest {
    // The version check may put its own dialog up meanwhile, so the consent dialog is found by its text.
    private fun consentDialogs(main: MainActivity) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .filter { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString() == main.getString(R.string.gdpr_text) }

    @Test
    fun yesStoresConsentAndTheNextStartAsksNoMore() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = consentDialogs(main).single()
        assertEquals(main.getString(R.string.gdpr_information), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(main.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        val yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(main.getString(R.string.yes), yes.text.toString())

        yes.performClick()
        // The click's dismissal and what it posts run on the main looper, which is drained before
        // the stored flag is read.
        ShadowLooper.idleMainLooper()
        assertTrue(main.getSharedPreferences("userPreferences", 0).getBoolean("gdpr", false))

        // A fresh activity reads the stored consent and must put up no consent dialog, though
        // another dialog may still show.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(emptyList<AlertDialog>(), consentDialogs(second))
    }
}
