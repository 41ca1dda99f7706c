package app.data.lookup.italy

import app.plate.parser.PlateLookup as PlateRepository
import com.talrinor.auto.plate.number.model.Vehicle

/**
 * What the main Italian lookup gives when its own search failed: a vehicle holding only the plate,
 * the country and the failure, for the fallbacks to fill in.
 */
class VehicleLookupCallback(
    private val lookup: PlateRepository,
    private val plateNumber: String
) : (String) -> Vehicle {
    /**
     * Only the plate, the country and the errors are set. Every other field keeps Vehicle's
     * defaults, for the fallbacks to fill.
     */
    override fun invoke(error: String): Vehicle =
        Vehicle(plate = plateNumber, country = lookup.countryCode, errorMessages = error)
}
