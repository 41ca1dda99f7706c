package com.talrinor.platenumber.activities.main

import android.content.Intent
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.countries.Country
import androidx.recyclerview.widget.RecyclerView
import com.talrinor.platenumber.activities.splash.SplashScreen
import com.talrinor.platenumber.unofficial.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensMainActivity() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Runs two seconds of main-looper time so a start the splash posts with a delay of up to
        // that fires.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Built from the splash's own intent, so anything it puts on the intent reaches
        // MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(main.findViewById<RecyclerView>(R.id.recycler).adapter)
        assertNotNull(main.findViewById<ImageView>(R.id.plate_country).drawable)
    }

    @Test
    fun savedCountryShowsItsFlag() {
        // Stored by enum name, the form the activity reads back.
        RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", 0).edit()
            .putString("country", Country.ITALY.name).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Country.ITALY, main.selectedCountry)
        // Drawables from one resource share a constant state, so this checks the flag resource
        // without comparing pixels.
        assertEquals(ContextCompat.getDrawable(main, R.drawable.flag_it)!!.constantState,
            main.findViewById<ImageView>(R.id.plate_country).drawable.constantState)
    }
}
