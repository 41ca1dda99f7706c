/*
 * Gives AbstractPlateLookup what it needs for US plates: the country code, the referer, URL
 * building, headers and the mapping from JSON to a Vehicle. The URL template and referer are
 * decrypted once at construction. buildUrl needs a state; without one, it raises VehicleNotFound.
 * toVehicle reads string fields from the JSON reply and rejects a result with no content.
 */
package plate.lookup.us

import app.proxy.HttpGetter
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import app.crypto.aes.AesUtils
import app.plate.parser.AbstractPlateLookup

class UsVehicleLookup(aesUtils: AesUtils, httpGetter: HttpGetter) :
    AbstractPlateLookup(httpGetter) {

    val urlTemplate = aesUtils.decrypt("8FE94AE6C2510C10C8AECDF27B4E20562C50EA4660621655EEF4535ADDEA7B9AAD871788C23BB3AE869C8232A84B50A0A0471D96A24CE221D5E2A763E7E3865F")
    val refererUrl = aesUtils.decrypt("8FE94AE6C2510C10C8AECDF27B4E2056730976B11F23ACC5B2EA126B5A5C3BA2")

    override fun getCountryCode() = "us"

    override fun getReferer(): String = refererUrl

    override fun formatPlateUrl(plateNumber: String) = buildUrl(plateNumber, null)

    /**
     * A field that is absent or not a String is read as null.
     */
    override fun toVehicle(json: Map<*, *>, plateNumber: String): Vehicle {
        val vin = json["vin"] as? String
        val bodyStyle = json["bodyStyle"] as? String
        val engine = json["engine"] as? String
        val year = json["registrationYear"] as? String
        val make = json["make"] as? String
        val model = json["model"] as? String

        // Make "Ford" with model "F-150" gives "Ford F-150". Make alone gives "Ford". An empty
        // make falls back to the model, which may be null.
        val name = if (!make.isNullOrEmpty()) {
            "$make${if (model.isNullOrEmpty()) "" else " $model"}"
        } else {
            model
        }
        return Vehicle(
            name,
            plateNumber.trim(),
            vin = vin,
            motor = engine,
            circulationDate = year,
            body = bodyStyle,
            country = "us"
        ).apply {
            // Runs last, so a Vehicle with no usable fields throws.
            throwExceptionIfVehicleEmpty()
        }
    }

    override fun buildUrl(plateNumber: String, state: String?): String {
        if (state == null) {
            throw VehicleNotFound()
        }

        // Fills the template in order, plate first and state second.
        return urlTemplate.format(plateNumber, state)
    }

    /**
     * Only a JSON Accept header is sent; the plate is not used here.
     */
    override fun buildHeaders(plateNumber: String) = mapOf("Accept" to "application/json")
    fun buildBody(plateNumber: String): String? = null

}
