/*
 * Looks up a vehicle for country code "ie" by sending a POST to a decrypted endpoint and reading
 * the "vehicle" object from the JSON reply. The endpoint, referer and URL template are decrypted
 * once, when the object is built, and every parsePlate call reuses them. parsePlate formats the
 * trimmed plate into the template, sends it through HttpGetter.post and hands the reply to
 * JsonUtils.parseResponse together with this lookup. It then maps the fields onto a Vehicle and
 * runs the Vehicle's empty check before the brand and fuel-type steps.
 */
package app.lookup.json

import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup
import app.proxy.HttpGetter
import app.util.JsonUtils
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import org.htmlcleaner.HtmlCleanerException
import org.htmlcleaner.XPatherException
import java.net.ConnectException

class JsonVehicleLookup(aesUtils: AesUtils, private val httpGetter: HttpGetter): PlateLookup {

    /**
     * Decrypted once at construction, so every request from this instance uses the same value.
     */
    private val endpoint = aesUtils.decrypt("87EE3DE0B18410E79D075839DC6D78DCCB9C73F05753BE6CE6DEAF08BCE729F88EDF640B12463B8DD8F80402F28DCA11")
    private val referer = aesUtils.decrypt("87E9A8814F77C7B3C883061B3FBA771CAE37784C173FF39E0F88DF547A25DAE4")
    private val urlTemplate = aesUtils.decrypt("2A6A1183C3D6ACBA4B1D22AF9AED31B308B57D7D150B2BCDF191C03453A5ACBE391452EFDF55C07015ECC21CDEAFACB4")

    override fun parseJson(jsonString: String): Map<*, *> {
        return JsonUtils.toMap(jsonString)
    }

    override fun parsePlate(plateNumber: String, countryCode: String?): Vehicle {

        val cleanPlateNumber = plateNumber.trim()
        // String.format fills the template's first format argument with the trimmed plate, so
        // surrounding spaces in the input never reach the URL.
        val url: String = String.format(urlTemplate, cleanPlateNumber)

        val headers = mapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json",
        )

        val httpRequest = HttpGetter.HttpRequest(url, null, referer, headers, 30000)
        // A null reply from post becomes a ConnectException, so the caller sees a connection
        // failure instead of a missing vehicle.
        val httpResult: String = httpGetter.post(endpoint, httpRequest) ?: throw ConnectException()
        val result: Map<*, *> = JsonUtils.parseResponse(this, httpResult)

        // A missing "vehicle" key, or one whose value is not a map, means no vehicle was found.
        val resultJson: Map<*, *> = result["vehicle"] as? Map<*, *>
            ?: throw VehicleNotFound()

        val vehicle = try {
            // Every field uses a safe cast, so a value of the wrong type becomes null instead of
            // throwing: an engineCC of "1600" gives motor "1600cc", and imported only sets
            // extraInformation when it is the Double 1.0.
            Vehicle(
                description = resultJson["details"] as? String,
                plate = cleanPlateNumber,
                body = resultJson["body"] as? String,
                color = resultJson["colour"] as? String,
                fuelType = resultJson["fuel"] as? String,
                motor = (resultJson["engineCC"] as? String)?.let { it + "cc" },
                circulationDate = resultJson["year"] as? String,
                extraInformation = if ((resultJson["imported"] as? Double) == 1.0) "This car has been imported" else null,
                gearbox = resultJson["transmission"] as? String,
                country = getCountryCode(),
            )
        } catch (ce: ConnectException) {
            throw VehicleNotFound()
        } catch ( e: HtmlCleanerException) {
            throw VehicleNotFound()
        } catch (e: XPatherException) {
            throw VehicleNotFound()
        }

        // The empty check runs before brand and fuel-type derivation, so those steps only see a
        // vehicle that passed it.
        vehicle.throwExceptionIfVehicleEmpty()
        return vehicle
            .determineBrand()
            .determineFuelType()
    }

    /**
     * Every Vehicle built here is tagged with this code.
     */
    override fun getCountryCode() = "ie"

    override fun deactivate() {
    }
}
