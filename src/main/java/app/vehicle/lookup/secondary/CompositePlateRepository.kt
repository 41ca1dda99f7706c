/*
 * Builds one Vehicle from several sources: the inherited parsePlate supplies the main result
 * through formatPlateUrl, getReferer and toVehicle. Up to three optional lookups then add to it in
 * a fixed order: fallback, then dateFallback only while the circulation date is still blank, then
 * delegate. A failed main lookup becomes a placeholder Vehicle with an error message, and a flag
 * records whether the failure was a network one. Failures of the extra lookups are caught too and
 * merged as error vehicles, so one failing source does not stop the others.
 */
package app.vehicle.lookup.secondary

import app.proxy.HttpGetter
import app.crypto.aes.AesUtils
import app.plate.parser.AbstractPlateLookup
import app.plate.parser.PlateLookup
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound

class CompositePlateRepository(
    aesUtils: AesUtils,
    httpGetter: HttpGetter,
    private val fallback: PlateLookup?,
    private val dateFallback: PlateLookup?,
    @JvmField val delegate: PlateLookup?
) : AbstractPlateLookup(httpGetter) {
    /**
     * The plate is appended directly to this prefix by formatPlateUrl, with no encoding.
     */
    private val searchUrlFormat = aesUtils.decrypt("4370A206A2DE964A519B578598B63EACD733B028790D365042986FB6B9F44E9CE4D1CA8367FE17140F9A4AA8011130AB")

    private val referer = aesUtils.decrypt("4370A206A2DE964A519B578598B63EAC5CEAFC12D0CC186C4C4EA8658A376EE4")
    override fun getCountryCode() = "es"

    override fun parsePlate(plateNumber: String, country: String?): Vehicle {
        val trimmedPlate = plateNumber.trim()
        // The flag tells whether the main lookup failed on the network
        val (primaryVehicle, errored) = try {
            super.parsePlate(trimmedPlate, country) to false
        } catch (e: java.net.ConnectException) {
            logPrimaryFailure()
            // Only a network failure sets the flag to true; it is later passed to
            // throwExceptionIfVehicleEmpty.
            Vehicle(
                plate = trimmedPlate,
                country = getCountryCode(),
                errorMessages = "ConnectException: ${e.message}"
            ) to true
        } catch (e: VehicleNotFound) {
            logPrimaryFailure()
            // A not-found result keeps the flag false, so the emptiness check treats it
            // differently from a network failure.
            Vehicle(
                plate = trimmedPlate,
                country = getCountryCode(),
                errorMessages = "VehicleNotFound"
            ) to false
        }
        fallback?.let {
            primaryVehicle.mergeAdditionalInfo(it, trimmedPlate)
        }
        // The second fallback is queried only when no circulation date is present yet. Because it
        // depends on what fallback filled in, the order of the calls matters.
        if (primaryVehicle.circulationDate.isNullOrBlank()) {
            dateFallback?.let {
                primaryVehicle.mergeAdditionalInfo(it, trimmedPlate)
            }
        }
        // Merged last, after both fallbacks have had their turn.
        delegate?.let {
            primaryVehicle.mergeAdditionalInfo(it, trimmedPlate)
        }
        primaryVehicle.throwExceptionIfVehicleEmpty(errored)
        return primaryVehicle.determineBrand().determineFuelType()
    }

    override fun getReferer() = referer

    fun logPrimaryFailure() {
        println("Main Plate repository has failed!")
    }

    override fun formatPlateUrl(plateNumber: String) =
        "$searchUrlFormat$plateNumber"

    /**
     * For version "X 1.6 (2015) | 5p" the text before "|" is "X 1.6 (2015)" and the model cut
     * before the last "(" is "X 1.6"; cv 110.0 gives "110 cv". Without "|" the version is kept
     * untrimmed.
     */
    override fun toVehicle(jsonDict: Map<*, *>, plateNumber: String): Vehicle {
        var version = jsonDict["version"] as? String
        val cv = jsonDict["cv"] as? Double
        // Keeps the version text before the first "|"
        val versionIndex = version?.indexOf("|")
        if (versionIndex != null && versionIndex != -1) {
            version = version?.substring(0, versionIndex)?.trim()
        }

        val model = version?.let {
            val bracketIndex = it.lastIndexOf("(")
            (if (bracketIndex != -1) it.substring(0, bracketIndex) else it).trim()
        }

        val vehicle = Vehicle(
            description = version,
            plate = plateNumber.trim(),
            powerCH = cv?.let { "${it.toInt()} cv" },
            country = getCountryCode(),
            imageUrlRegCheckVehicle = model
        )
        vehicle.throwExceptionIfVehicleEmpty()
        return vehicle
    }

    /**
     * Each lookup is called with a null country; only ConnectException and VehicleNotFound are
     * caught, and each becomes a Vehicle with country "es" and an error message that is passed to
     * additionalInfo.
     */
    fun Vehicle.mergeAdditionalInfo(lookup: PlateLookup, plateNumber: String) {
        additionalInfo(try {
            lookup.parsePlate(plateNumber, null)
        } catch (e: java.net.ConnectException) {
            println("${lookup::class.java.simpleName} repositories have failed!")
            Vehicle(
                country = "es",
                errorMessages = "ConnectException: ${e.message}"
            )
        } catch (e: VehicleNotFound) {
            println("${lookup::class.java.simpleName} repositories have failed!")
            Vehicle(
                country = "es",
                errorMessages = "VehicleNotFound: ${e.message}"
            )
        })
    }
}
