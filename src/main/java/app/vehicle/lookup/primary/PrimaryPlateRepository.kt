/*
 * Looks up a plate by fetching one HTML page and reading the value cells of its labelled table
 * rows into a Vehicle. parsePlate fills the URL format with the trimmed plate and the country
 * code, cleans the page with HtmlCleaner and reads each field through extractField. The format
 * helpers join related fields into one text, skipping blank parts. A network failure is rethrown
 * as a new ConnectException and a cleaning or XPath failure as VehicleNotFound. An empty result is
 * rejected before brand and fuel type are derived, and the class holds no mutable state.
 */
package app.vehicle.lookup.primary

import app.proxy.HttpGetter
import app.proxy.HttpGetter.HttpRequest
import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import app.util.JsonUtils
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.HtmlCleanerException
import org.htmlcleaner.TagNode
import org.htmlcleaner.XPatherException
import java.net.ConnectException

open class PrimaryPlateRepository(
    aesUtils: AesUtils,
    private val httpGetter: HttpGetter
) : PlateLookup {
    /**
     * Decrypted once at construction; the format takes two arguments, the plate first and the
     * country code second.
     */
    private val plateUrlFormat = aesUtils.decrypt("4FF5E24DBA63CAAC12351AB006D7C52230C42D0EA7CDC050E4262666445AEF2B34CE26BCDEC7C1604C3615930B95ED2164CFFBD577164463112E804E7ACA660475C11399E4F8EB6A1B67FB275C481563")
    private val apiUrlFormat = aesUtils.decrypt("4FF5E24DBA63CAAC12351AB006D7C52230C42D0EA7CDC050E4262666445AEF2B144A1CA5DED9A4D2E0229D0E096EAB8D")

    override fun parseJson(jsonString: String): Map<*, *> = JsonUtils.toMap(jsonString)

    /**
     * For createdDate "01/02/2019" and insurance "I" this gives "Created at: 01/02/2019 (I)"; when
     * insurance is blank, the trailing space is removed by the caller's trim().
     */
    fun formatCreated(createdDate: String?, insurance: String?) =
        (if (createdDate.isNullOrBlank()) "" else "Created at: $createdDate ") +
                (if (insurance.isNullOrBlank()) "" else "($insurance)")

    /**
     * A missing weight stays "", so an empty page still counts as not found. A cell that already
     * reads just "kg" is kept as is, and "1500" becomes "1500 kg".
     */
    fun formatWeight(weight: String?) = (if (weight.isNullOrBlank()) "" else "$weight")
        .let { if (it.isEmpty() || it.equals("kg", true)) it else "$it kg" }

    /**
     * The country argument is ignored. The country code is getCountryCode(): "dk" here.
     */
    override fun parsePlate(plateNumber: String, country: String?): Vehicle {
        val trimmedPlate = plateNumber.trim()
        val url = plateUrlFormat.format(trimmedPlate, getCountryCode())
        // A GET carries no body: HttpURLConnection would turn it into a POST.
        val request = HttpRequest()
        // Only these three exception types are translated; any other exception from the fetch or
        // the parse propagates unchanged.
        val vehicle = try {
            val htmlContent = httpGetter.get(url, request)

            val htmlDocument = HtmlCleaner().clean(htmlContent)


            // A cell that holds only its unit ("cm3" for Capacity, "kw" for Engine Power) means no
            // value and becomes null.
            Vehicle(
                description = formatModel(
                    extractField(htmlDocument, "Brand"),
                    extractField(htmlDocument, "Model"),
                    extractField(htmlDocument, "Release")
                ).trim(),
                plate = trimmedPlate,
                vin = extractField(htmlDocument, "VIN no."),
                technicalControl = formatInspection(
                    extractField(htmlDocument, "Last inspection date"),
                    extractField(htmlDocument, "Result"),
                    extractField(htmlDocument, "Type of vehicle inspection")
                ).trim(),
                motor = extractField(htmlDocument, "Capacity").let { if (it == "cm3") { null } else { it } },
                circulationDate = extractField(htmlDocument, "First registration date")?.let { formatDate(it) },
                powerCH = extractField(htmlDocument, "Engine Power").let {
                    // Compared in lower case, so "kW" and "KW" are also dropped.
                    if (it?.lowercase() == "kw") null else it
                },
                fuelType = extractField(htmlDocument, "Fuel"),
                country = getCountryCode(),
                totalWeight = formatWeight(extractField(htmlDocument, "Total weight")).trim(),
                extraInformation = extractField(htmlDocument, "Status"),
                insurance = formatCreated(
                    extractField(htmlDocument, "Created"),
                    extractField(htmlDocument, "Insurance company")
                ).trim()
            )

        } catch (e: java.net.ConnectException) {
            // The new exception carries no message, so the cause's text is not passed on.
            throw ConnectException()
        } catch (e: HtmlCleanerException) {
            throw VehicleNotFound()
        } catch (e: XPatherException) {
            throw VehicleNotFound()
        }
        // Runs after the Vehicle is built, so a page with none of the labels is reported as
        // VehicleNotFound rather than returned.
        vehicle.throwExceptionIfVehicleEmpty()
        return vehicle.determineBrand().determineFuelType()
    }

    /**
     * ("2021-05-03", "OK", "Periodic") gives "Last inspection: 2021-05-03 OK (Periodic)"; blank
     * parts are skipped and the caller trims any trailing space.
     */
    fun formatInspection(date: String?, result: String?, type: String?) =
        (if (date.isNullOrBlank()) "" else "Last inspection: $date ") +
                (if (result.isNullOrBlank()) "" else "$result ") +
                (if (type.isNullOrBlank()) "" else "($type)")

    // Turns yyyy-MM-dd into dd/MM/yyyy
    fun formatDate(date: String) =
        if (date.length == 10) "${date.substring(8, 10)}/${date.substring(5, 7)}/${date.substring(0, 4)}" else null

    /**
     * ("A", "B", null) gives "A B ", which parsePlate trims to "A B".
     */
    fun formatModel(brand: String?, model: String?, release: String?) =
        (if (brand.isNullOrBlank()) "" else "$brand ") +
                (if (model.isNullOrBlank()) "" else "$model ") + (if (release.isNullOrBlank()) "" else "$release")

    // Reads the value cell of the table row whose label is [label]
    fun extractField(document: TagNode, label: String) =
        document.evaluateXPath("//tr/td/strong[text()=\"$label\"]/../../td[2]")
            .let { if (it.isNotEmpty()) (((it[0] as? TagNode)?.allChildren?.getOrNull(0) as? ContentNode)?.content?.trim()) else null }

    /**
     * The same code goes into the URL and into Vehicle.country.
     */
    override fun getCountryCode() = "dk"

    /**
     * A no-op, so unlike SecondaryPlateRepository this lookup keeps answering after deactivation.
     */
    override fun deactivate() {}

}
