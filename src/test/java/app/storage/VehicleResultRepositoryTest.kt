package app.storage

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.talrinor.auto.plate.number.model.Brand
import com.talrinor.auto.plate.number.model.Vehicle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plate.lookup.us.State

@RunWith(RobolectricTestRunner::class)
class VehicleResultRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun savedVehiclesComeBackInAnotherRepository() {
        // Saved through one instance and read through a fresh one, so the list comes back from
        // preferences, not memory.
        VehicleResultRepository(context).saveVehicles(listOf(
            Vehicle(plate = "AB123CD", brand = Brand.AUDI, country = "fr", location = Pair(1.5, 2.5)),
            Vehicle(plate = "XY", country = "gb")))
        val loaded = VehicleResultRepository(context).loadVehicles()
        assertEquals(listOf("AB123CD", "XY"), loaded.map { it.plate })
        assertEquals(Brand.AUDI, loaded[0].brand)
        assertEquals(Pair(1.5, 2.5), loaded[0].location)
    }

    @Test
    fun unreadableListGivesAnEmptyOne() {
        val repository = VehicleResultRepository(context)
        // With nothing stored, the list is empty.
        assertTrue(repository.loadVehicles().isEmpty())
        // A value under "results" that fails to parse also gives an empty list rather than an
        // exception.
        repository.preferences.edit().putString("results", "{not a list").commit()
        assertTrue(repository.loadVehicles().isEmpty())
    }

    @Test
    fun stateDefaultsToAlabamaUntilOneIsSaved() {
        val preferences = UserPreferences(context)
        // ALABAMA is returned until a state's enum name is stored under "state".
        assertEquals(State.ALABAMA, UserPreferences.getState(preferences, null, 1))
        preferences.preferences.edit().putString("state", "TEXAS").commit()
        assertEquals(State.TEXAS, UserPreferences.getState(preferences, null, 1))
    }
}
