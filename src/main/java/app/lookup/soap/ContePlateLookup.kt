/*
 * Looks up an Italian plate's registration and purchase dates. Requests are built from an
 * AES-decrypted template filled with the plate and a random date, and are sent with a session
 * cookie. The JSON answer is mapped into a Vehicle. The cookie is shared state: parsePlate fetches
 * it when blank, and fetchVehicle replaces it once after a 401 before retrying.
 */
package app.lookup.soap

import com.talrinor.auto.plate.number.model.Vehicle
import app.crypto.aes.AesUtils
import app.plate.parser.AbstractPlateLookup
import app.proxy.HttpGetter
import org.joda.time.Days
import org.joda.time.LocalDate
import java.net.ConnectException
import kotlin.random.Random

/**
 * Conte — Italian vehicle registration and purchase date lookup.
 */
public class ContePlateLookup(
    aesUtils: AesUtils,
    private val httpGetter: HttpGetter
) : AbstractPlateLookup(httpGetter) {

    override fun getCountryCode(): String {
        return "it"
    }

    private val startUrl = aesUtils.decrypt("DEFFF2D4F8BBB11E904DDCAF5BF8B690E23FB8A6E7AD3BE0F88DA623F9140987")
    private val refererUrl = aesUtils.decrypt("DEFFF2D4F8BBB11E904DDCAF5BF8B690E23FB8A6E7AD3BE0F88DA623F9140987")

    private val bodyTemplate = aesUtils.decrypt("DEFFF2D4F8BBB11E904DDCAF5BF8B690F3BCBAE491F9984CCA0403CAB4E09F8E7688F6440816DBC8CC2BD12A6E8E9982")
    private val minDate = LocalDate(1942, 1, 1)
    private val maxDate = LocalDate(1989, 1, 1)
    /**
     * There are 17167 days from 1942-01-01 to 1989-01-01, so nextInt(daysRange + 1) yields
     * 0..17167, and maxDate itself can be picked.
     */
    private val daysRange = Days.daysBetween(minDate, maxDate).days

    /**
     * Read by buildHeaders and replaced by refreshCookie; if no Set-Cookie header arrives, it
     * stays blank and requests go out without a session.
     */
    private var cookie: String = ""

    override fun parsePlate(plateNumber: String, countryCode: String?): Vehicle {
        val plate = plateNumber.trim()
        if (cookie.isBlank()) {
            refreshCookie()
        }
        // One retry allows a single cookie refresh after a 401; a second 401 is rethrown.
        return fetchVehicle(plateNumber = plate, retriesLeft = 1)
    }

    override fun getReferer(): String {
        return refererUrl
    }

    /**
     * The plate is ignored, and the current cookie is read at call time, so headers built after
     * refreshCookie carry the new session.
     */
    override fun buildHeaders(plateNumber: String): Map<String, String> {
        return mapOf(
            "Host" to "online.conte.it",
            "Cookie" to cookie,
            "Accept" to "application/json;charset=UTF-8",
            "Accept-Charset" to "UTF-8"
        )
    }

    override fun formatPlateUrl(plateNumber: String): String {
        // Random date between minDate and maxDate
        val randomDate = minDate.plusDays(Random(System.currentTimeMillis()).nextInt(daysRange + 1)).toString("dd-MM-yyyy")
        // The plate fills the first placeholder without hyphens and the date the second, e.g.
        // "AB-123CD" becomes "AB123CD" with a date such as "15-03-1967".
        return String.format(bodyTemplate, plateNumber.trim().replace("-", ""), randomDate)
    }

    override fun toVehicle(json: Map<*, *>, plateNumber: String): Vehicle {
        // A missing or non-string field gives null, which leaves that date null.
        val registrationDateRaw = json["DataImmatricolazione"] as? String
        val purchaseDateRaw = json["DataAcquisto"] as? String
        val vehicle = Vehicle(
            plate = plateNumber.trim(),
            circulationDate = registrationDateRaw?.let { toDisplayDate(it) },
            acquisitionDate = purchaseDateRaw?.let { toDisplayDate(it) },
            country = "it"
        )
        vehicle.throwExceptionIfVehicleEmpty()
        return vehicle
    }

    private fun fetchVehicle(plateNumber: String, retriesLeft: Int): Vehicle {
        try {
            // A null response becomes a ConnectException with no message, so it is never retried.
            val json = httpGetter.get(
                formatPlateUrl(plateNumber),
                HttpGetter.HttpRequest(null, null, refererUrl, buildHeaders(plateNumber), 30_000, 1)
            ) ?: throw ConnectException()
            return toVehicle(parseJson(json), plateNumber).determineBrand().determineFuelType().i18n()
        } catch (e: ConnectException) {
            // A 401 means the session cookie is no longer valid: refresh it and retry
            val message = e.message
            if (message?.contains("401") == true && retriesLeft > 0) {
                refreshCookie()
                return fetchVehicle(plateNumber, retriesLeft - 1)
            }
            throw e
        }
    }

    private fun refreshCookie() {
        httpGetter.fetchHeaders(
            startUrl,
            HttpGetter.HttpRequest(null, null, refererUrl, buildHeaders(""), 30_000, 1)
        )?.get("Set-Cookie")?.let { headers ->
            // Keep only the name=value part of each Set-Cookie header
            var nextCookie = ""
            headers.forEach { raw ->
                nextCookie += " ${raw.split(";")[0]}; "
            }
            cookie = nextCookie
        }
    }

    private fun toDisplayDate(date: String): String? {
        // Expects a 10-character yyyy-MM-dd form: "2015-06-30" becomes "30/06/2015"; other lengths
        // give null.
        if (date.isBlank() || date.length != 10) return null
        val day = date.substring(8)
        val month = date.substring(5, 7)
        val year = date.substring(0, 4)
        return "$day/$month/$year"
    }

}
