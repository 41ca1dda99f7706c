/*
 * Looks up a Portuguese plate in two network steps: searchVehicle posts a form body, reads a page
 * URL from the JSON reply, and scrapeVehicle fetches that page and reads the vehicle fields out of
 * its HTML with XPath. parsePlate starts the search with one retry allowed and no proxy. It then
 * runs the resulting Vehicle through an emptiness check and a chain of post-processing calls. A
 * connection failure at either step leads to one retry of the whole search through a random proxy.
 * Missing data and HTML or XPath failures end as VehicleNotFound.
 */
package plate.lookup.pt

import app.proxy.HttpGetter
import app.proxy.HttpGetter.HttpRequest
import app.proxy.ProxyEndpoint
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup
import app.util.JsonUtils
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.HtmlCleanerException
import org.htmlcleaner.TagNode
import org.htmlcleaner.XPatherException
import java.net.ConnectException

class PtVehicleLookup(aesUtils: AesUtils, val httpGetter: HttpGetter) : PlateLookup {

    /**
     * Decrypted once at construction. bodyTemplate is expected to contain %s, and every occurrence
     * is replaced with the plate. origin is sent both in each HttpRequest and as the Origin
     * header.
     */
    val searchUrl = aesUtils.decrypt("A8A7384130FD7FF3AFF81B7D756DA828C5A470FFD85D845E9FB977CC2EA8FD20779680EE409BDA53F8CE093F4E96C0F53ED18B3FB363C3E89ABA07AA0DA79088")
    val origin = aesUtils.decrypt("A8A7384130FD7FF3AFF81B7D756DA828C5A470FFD85D845E9FB977CC2EA8FD20BB3D006468F914E07B93F93ECA907AA6")
    val bodyTemplate = aesUtils.decrypt("500072DCBB37FC50B3BB252960BE0AEEF92C8B77DE587705AB3A6DE36B69BDD9C4125D253EDC303AE37ED2AF4E81744B9E74E642B2B87AF3E01BC14ED94AFE10CD3932F8F3BCD547B2EC10280EE9EF5751B4A523CB3A9660E66662ADBAC4398E681AF8D416392FB46D3F9325570C37D37A5FE09E0EC5C7FA62F719A7CC3E88B5182866E62C7EEA978C0DB97E8B413D25")

    override fun parseJson(jsonString: String): Map<*, *>? = JsonUtils.toMap(jsonString)

    fun scrapeVehicle(url: String, plateNumber: String): Vehicle {
        return try {
            // The detail page is always fetched with no body, no proxy and no extra headers, even
            // on the proxy retry, with a 30000 timeout.
            val request = HttpRequest(null, null, origin, null, 30000)
            val page = httpGetter.get(url, request)
            val doc = HtmlCleaner().clean(page)

            // The name is the first child of the title div, trimmed, and only when that child is a
            // text node; otherwise it is null.
            val name = doc.evaluateXPath("//div[@class=\"popup_list\"]/div[@class=\"title\"]")
                .takeIf { it.isNotEmpty() }?.let {
                    (it[0] as? TagNode)?.allChildren?.get(0)
                        ?.let { node -> (node as? ContentNode)?.content?.trim() }
                }
            // Labels must equal the bold text exactly, trailing colon included.
            val type = extractField(doc, "Tipo")
            val engine = extractField(doc, "Cilindrada (cc):")
            val power = extractField(doc, "Potência:")
            val fuelType = extractField(doc, "Tipo de combustível:")

            val imageNodes = doc.evaluateXPath("//div[@class=\"car-image-popup\"]/img")
            val imageUrl = if (imageNodes.isNotEmpty()) {
                (imageNodes[0] as? TagNode)?.attributes?.get("src")
            } else null

            // For example, name "Renault Clio" with a blank type gives "Renault Clio". Both blank
            // gives null.
            val vehicleName = if (!name.isNullOrBlank() || !type.isNullOrBlank()) {
                listOf(name, type).filterNot { it.isNullOrBlank() }.joinToString(" ")
            } else null
            // A power of "90" becomes "90 cv"; null or blank stays null.
            val vehiclePower = power?.takeIf { it.isNotBlank() }?.let { "$power cv" }
            val engineDisplay = engine?.takeIf { it.isNotBlank() }?.let { "$engine cc" }

            Vehicle(
                vehicleName,
                plateNumber,
                powerCH = vehiclePower,
                motor = engineDisplay,
                fuelType = fuelType,
                country = "pt",
                imageUrl = imageUrl
            )
        } catch (e: ConnectException) {
            // Rethrown as ConnectException so the catch in searchVehicle can retry it; the
            // original message is dropped.
            throw ConnectException()
        } catch (e: HtmlCleanerException) {
            // Parse failures become VehicleNotFound, which searchVehicle does not catch, so they
            // are never retried.
            throw VehicleNotFound()
        } catch (e: XPatherException) {
            throw VehicleNotFound()
        }
    }

    override fun parsePlate(
        plateNumber: String,
        countryCodeHint: String?
    ): Vehicle {
        // The emptiness check runs before the transforms, so an empty result stops the chain.
        val plateNumber = plateNumber.trim()
        return searchVehicle(plateNumber, 1, false)
            .apply { throwExceptionIfVehicleEmpty() }
            .determineBrand()
            .i18n()
            .determineFuelType()
    }

    fun searchVehicle(plateNumber: String, attempt: Int, useProxy: Boolean): Vehicle {
        try {
            val headers = mapOf(
                "Content-Type" to "application/x-www-form-urlencoded",
                "Origin" to origin,
                "X-Requested-With" to "XMLHttpRequest"
            )

            // A null response is treated as not found rather than as a connection failure, so it
            // is not retried.
            val jsonResponse = httpGetter.post(
                searchUrl,
                HttpRequest(
                    bodyTemplate.replace("%s", plateNumber),
                    if (useProxy) ProxyEndpoint.Defaults.randomProxy() else null,
                    origin,
                    headers,
                    30000
                )
            ) ?: throw VehicleNotFound()

            val jsonMap = JsonUtils.parseResponse(this, jsonResponse)
            // A missing or non-string "url" field also means not found.
            val url = jsonMap["url"] as? String ?: throw VehicleNotFound()

            return scrapeVehicle(url, plateNumber)
        } catch (e: ConnectException) {
            // on connection failure, retry through a proxy while attempts remain
            if (attempt > 0) return searchVehicle(plateNumber, attempt - 1, true)
            // Reached on the call with attempt 0, so the last connection failure goes to the
            // caller.
            throw e
        }
    }

    /**
     * Matches the li whose bold child text equals label and returns that li's second child,
     * trimmed, if it is text. For example, <li><b>Potência:</b> 90</li> gives "90".
     */
    fun extractField(doc: TagNode, label: String): String? {
        return doc.evaluateXPath("//div[@class=\"popup_list\"]/ul/li/b[text()=\"$label\"]/..")
            .takeIf { it.isNotEmpty() }?.let {
                (it[0] as? TagNode)?.allChildren?.get(1)
                    ?.let { node -> (node as? ContentNode)?.content?.trim() }
            }
    }

    override fun deactivate() {
    }

    /**
     * Matches the country written into each Vehicle.
     */
    override fun getCountryCode(): String = "pt"
}
