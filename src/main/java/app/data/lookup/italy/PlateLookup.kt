/*
 * Looks up an Italian plate by posting a form request to a decrypted search endpoint, reading a
 * details URL from the JSON reply, and scraping that HTML page for engine code, engine, fuel type
 * and description. parsePlate drives the flow. searchWithRetry does the POST and retries through
 * proxies on connection failures, falling back to a VehicleLookupCallback. fetchVehicleDetails
 * turns the page into a Vehicle, and each non-null fallback repository then merges its own result
 * into that same Vehicle. The three decrypted strings are set once at construction and are shared
 * by both request methods.
 */
package app.data.lookup.italy

import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup as PlateRepository
import app.proxy.HttpGetter
import app.proxy.ProxyEndpoint
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import app.util.JsonUtils
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.HtmlCleanerException
import org.htmlcleaner.TagNode
import org.htmlcleaner.XPatherException
import java.net.ConnectException
import java.util.Locale

/**
 * The four fallback repositories are optional and are queried in declaration order; they only add
 * to the primary result and never replace it.
 */
class PlateLookup(
    aesUtils: AesUtils,
    private val httpGetter: HttpGetter,
    private val fallbackRepo: PlateRepository?,
    private val secondFallbackRepo: PlateRepository?,
    private val thirdFallbackRepo: PlateRepository?,
    private val fourthFallbackRepo: PlateRepository?,
) : PlateRepository {
    /**
     * Decrypted once when the object is built; searchBodyTemplate's %s placeholders receive the
     * plate in searchWithRetry.
     */
    private val searchUrl =
        aesUtils.decrypt("AFE41111B7F1C011DFD811056B41003CC4838D0A72FFCA6CF6236E1587F955ECF161A25E4DF6F2B7F838EC3BAA5C0D346339102F5A244B72433F70266CA13057")
    private val originUrl =
        aesUtils.decrypt("AFE41111B7F1C011DFD811056B41003CC4838D0A72FFCA6CF6236E1587F955EC02271851F963A67BF6F949FB4C676EB1")
    private val searchBodyTemplate =
        aesUtils.decrypt("500072DCBB37FC50B3BB252960BE0AEEF92C8B77DE587705AB3A6DE36B69BDD9C4125D253EDC303AE37ED2AF4E81744B9E74E642B2B87AF3E01BC14ED94AFE10CD3932F8F3BCD547B2EC10280EE9EF5751B4A523CB3A9660E66662ADBAC4398E681AF8D416392FB46D3F9325570C37D37A5FE09E0EC5C7FA62F719A7CC3E88B5182866E62C7EEA978C0DB97E8B413D25")

    override fun parsePlate(plateNumber: String, countryCode: String?): Vehicle {
        // Trimmed so that surrounding whitespace reaches neither the POST payload nor
        // Vehicle.plate.
        val plateNumber = plateNumber.trim()

        // Request vehicle information
        val vehicleLookup = VehicleLookupCallback(this, plateNumber)
        // A retry budget of 3 means one direct POST plus up to three proxied ones. The Boolean in
        // the pair is true only when every attempt ended in ConnectException.
        val vehicleInfo = searchWithRetry(plateNumber, 3, false, vehicleLookup)

        // Fallbacks run even when the primary lookup succeeded. A ConnectException or
        // VehicleNotFound from one is logged and skipped; any other exception propagates.
        fallbackRepo?.let { attachInfo(vehicleInfo.first, it, plateNumber) }
        secondFallbackRepo?.let { attachInfo(vehicleInfo.first, it, plateNumber) }
        thirdFallbackRepo?.let { attachInfo(vehicleInfo.first, it, plateNumber) }
        fourthFallbackRepo?.let { attachInfo(vehicleInfo.first, it, plateNumber) }

        // The emptiness check runs after the fallbacks, so data they added counts.
        vehicleInfo.first.throwExceptionIfVehicleEmpty(vehicleInfo.second)

        return vehicleInfo.first
            .checkMoto()
            .determineBrand()
            .determineFuelType()
    }

    override fun parseJson(jsonString: String): Map<*, *> = JsonUtils.toMap(jsonString)

    fun normalize(string: String): String = JsonUtils.normalize(string)

    /**
     * Both title and heading parsing sit in their own try blocks, so a malformed part only leaves
     * its fields null. Only cleaner and XPath failures become VehicleNotFound here.
     */
    private fun fetchVehicleDetails(url: String, plateNumber: String): Vehicle {
        try {
            val vehicleDetails = httpGetter.get(url, HttpGetter.HttpRequest(null, null, originUrl, null, 30000))
            val document = HtmlCleaner().clean(vehicleDetails)

            // Extract engine code, engine and description from the page title
            var titleEngine: String? = null
            var description: String? = null
            var engineCode: String?
            try {
                val title = ((document.evaluateXPath("//title").firstOrNull() as? TagNode)
                    ?.allChildren?.get(0) as? ContentNode)
                    ?.content?.trim()
                    ?.replace("Catalogo ricambi auto per ", "")
                val titleSplit = title?.split(",")
                // Needs at least three comma parts, e.g. "Fiat Panda, 1.2, Codice motore - ABC"
                // gives engineCode "ABC", titleEngine "1.2" and description "Fiat Panda". Earlier
                // parts are joined with no separator.
                if (titleSplit != null && titleSplit.size > 2) {
                    engineCode = titleSplit.getOrElse(titleSplit.size - 1) { "" }
                        .replace("Codice motore -", "").trim()
                    try {
                        titleEngine = normalize(titleSplit.getOrElse(titleSplit.size - 2) { "" }).trim()
                        description = titleSplit.subList(0, titleSplit.size - 2)
                            .joinToString("") { it }
                            .replace("dell'anno", "")
                    } catch (e: Exception) {
                        description = null
                    }
                } else {
                    engineCode = null
                }
            } catch (e: Exception) {
                engineCode = null
            }

            // Extract engine displacement, fuel type and description from the page heading
            var engineDisplacement: String? = titleEngine
            var fuelType: String? = null
            try {
                val h1 = ((document.evaluateXPath("//div[@class='content-title']/h1").firstOrNull() as? TagNode)
                    ?.allChildren?.get(0) as? ContentNode)
                    ?.content?.trim()
                    ?.replace("Catalogo ricambi auto per ", "")
                val headingParts = h1?.split(",")
                if (headingParts != null && headingParts.size > 1) {
                    // The heading's last part becomes the engine, e.g. "Fiat Panda Benzina, 1.2
                    // 8V" gives "1.2 8v". The remaining parts are rejoined with ", " below.
                    engineDisplacement = headingParts[headingParts.size - 1].trim().lowercase(Locale.getDefault())
                    try {
                        val vehicleInfo = headingParts.subList(0, headingParts.size - 1).joinToString { it }

                        // Searches the fuel words in a fixed priority. If none matches, the index
                        // stays -1, substring throws, and the catch leaves fuelType null and the
                        // title's description in place.
                        val fuelIndex = vehicleInfo.indexOf("Benzina/Elettrico", ignoreCase = true)
                            .takeIf { it != -1 } ?: vehicleInfo.indexOf("benzina", ignoreCase = true)
                            .takeIf { it != -1 } ?: vehicleInfo.indexOf("diesel", ignoreCase = true)
                            .takeIf { it != -1 } ?: vehicleInfo.indexOf("gasolio", ignoreCase = true)
                            .takeIf { it != -1 } ?: vehicleInfo.indexOf("Elettrico", ignoreCase = true)
                            .takeIf { it != -1 } ?: vehicleInfo.indexOf("gpl", ignoreCase = true)

                        // The length is chosen with the same priority through contains, so it
                        // matches the word that indexOf found. For "Fiat Panda Benzina", the index
                        // is 11 and the length 7, which yields "Benzina" in the page's own case.
                        val fuelWord = vehicleInfo.substring(
                            fuelIndex,
                            fuelIndex + when {
                                vehicleInfo.contains("Benzina/Elettrico", ignoreCase = true) -> "Benzina/Elettrico".length
                                vehicleInfo.contains("benzina", ignoreCase = true) -> "benzina".length
                                vehicleInfo.contains("diesel", ignoreCase = true) -> "diesel".length
                                vehicleInfo.contains("gasolio", ignoreCase = true) -> "gasolio".length
                                vehicleInfo.contains("Elettrico", ignoreCase = true) -> "Elettrico".length
                                vehicleInfo.contains("gpl", ignoreCase = true) -> "gpl".length
                                else -> "gpl".length
                            }
                        )
                        fuelType = fuelWord
                        try {
                            // Once a fuel word is found, the heading's text replaces the title's
                            // description after the fuel word and " da anno " are stripped out.
                            description = vehicleInfo.replace(fuelWord, "", ignoreCase = true)
                                .replace(" da anno ", "", ignoreCase = true)
                        } catch (e: Exception) {
                            // keep the description taken from the title
                        }
                    } catch (e: Exception) {
                        fuelType = null
                    }
                }
            } catch (e: Exception) {
                engineDisplacement = titleEngine
            }

            // Model is made of the first two or three words of the description
            val descriptionWords = description?.split(" ")
            var vehicleModel: String? = null
            // With one word or no description, the model stays null.
            if (descriptionWords != null) {
                if (descriptionWords.size == 2) {
                    vehicleModel = descriptionWords[0] + " " + descriptionWords[1]
                } else if (descriptionWords.size > 2) {
                    vehicleModel = descriptionWords[0] + " " + descriptionWords[1] + " " + descriptionWords[2]
                }
            }

            // The derived model is stored in imageUrlRegCheckVehicle, and the country is fixed to
            // "it".
            val vehicle = Vehicle(
                description = description,
                plate = plateNumber,
                ktype = engineCode,
                motor = engineDisplacement,
                fuelType = fuelType,
                country = "it",
                imageUrlRegCheckVehicle = vehicleModel
            )
            // Any exception from this check leaves the method. A VehicleNotFound from it reaches
            // searchWithRetry, which falls back to the callback.
            vehicle.throwExceptionIfVehicleEmpty()

            return vehicle
        } catch (e: ConnectException) {
            // A new ConnectException carries no message, so searchWithRetry's fallback text ends
            // in "null" for failures from this page fetch.
            throw ConnectException()
        } catch (e: HtmlCleanerException) {
            throw VehicleNotFound()
        } catch (e: XPatherException) {
            throw VehicleNotFound()
        }
    }

    /**
     * Recursive. Only ConnectException is retried, and every retry goes through a proxy. Recursion
     * ends either in a fetched Vehicle paired with false or in the callback's Vehicle.
     */
    private fun searchWithRetry(
        plateNumber: String,
        retry: Int,
        isProxied: Boolean,
        defaultCallback: (String) -> Vehicle
    ): Pair<Vehicle, Boolean> = try {
        // Sent as a form-encoded AJAX-style POST with the decrypted origin.
        val extraHeaders = mutableMapOf(
            "Content-Type" to "application/x-www-form-urlencoded",
            "Origin" to originUrl,
            "X-Requested-With" to "XMLHttpRequest"
        )
        /* HTTP POST payload */
        val postPayload = searchBodyTemplate.replace("%s", plateNumber)
        /* HTTP POST request */
        val response = httpGetter.post(
            searchUrl, HttpGetter.HttpRequest(
                postPayload,
                if (isProxied) {
                    ProxyEndpoint.Defaults.nextProxy()
                } else null,
                originUrl,
                extraHeaders,
                30000
            )
        ) ?: throw VehicleNotFound()
        /* URL for plate information */ val url =
            (JsonUtils.parseResponse(this, response)["url"] as? String) ?: throw VehicleNotFound()

        fetchVehicleDetails(url, plateNumber) to false
    } catch (e: ConnectException) {
        println("Main Plate repository has failed!")

        // With retry 3, attempts continue at 2, 1 and 0. A ConnectException at 0 calls the
        // callback with "ConnectException: " plus the message and marks the pair true.
        if (retry > 0) {
            searchWithRetry(plateNumber, retry - 1, true, defaultCallback)
        } else {
            defaultCallback("ConnectException: " + e.message) to true
        }
    } catch (e: VehicleNotFound) {
        println("Main Plate repository has failed!")

        // Not-found results are never retried, including those raised inside a proxied retry,
        // since each recursion level catches its own.
        defaultCallback("VehicleNotFound") to false
    }

    private fun attachInfo(
        vehicle: Vehicle, plateLookup: PlateRepository, plateNumber: String
    ) {
        try {
            // The fallback's Vehicle is merged into the primary one in place through
            // additionalInfo; nothing is returned.
            vehicle.additionalInfo(plateLookup.parsePlate(plateNumber, null))
        } catch (e: ConnectException) {
            logFailure(plateLookup)
        } catch (e: VehicleNotFound) {
            logFailure(plateLookup)
        }
    }

    /**
     * Identifies the failing repository only by its runtime class.
     */
    private fun logFailure(repository: PlateRepository) = println("${repository.javaClass} repository have failed!")

    override fun getCountryCode(): String = "it"

    override fun deactivate() {}
}
