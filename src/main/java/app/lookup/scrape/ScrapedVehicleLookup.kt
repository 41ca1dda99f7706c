/*
 * Looks up a vehicle for country code "gb" by fetching an HTML page and reading values from
 * labelled table rows. The page URL is a decrypted prefix followed by the trimmed plate.
 * parsePlate fetches the page with HttpGetter.get, parses it with HtmlCleaner and calls
 * extractValue once for each label. Each raw value then passes through JsonUtils.clean before it
 * is stored in a Vehicle field. A null page is reported as a ConnectException, and HtmlCleaner,
 * XPath or connection errors raised while parsing become VehicleNotFound. The result then goes
 * through the Vehicle's empty check, brand and fuel-type steps.
 */
package app.lookup.scrape

import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup
import app.proxy.HttpGetter
import app.util.JsonUtils
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import org.htmlcleaner.BaseToken
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.HtmlCleanerException
import org.htmlcleaner.TagNode
import org.htmlcleaner.XPatherException
import java.net.ConnectException

class ScrapedVehicleLookup(aesUtils: AesUtils, private val httpGetter: HttpGetter): PlateLookup {

    private val urlPrefix = aesUtils.decrypt("B10F11855A361A08ACEA64FF3E9DFDBBFB3CEF9ACB5C32218256FC8D7B475632960CE512C59896BE4430346ED90013B5")
    private val referer = aesUtils.decrypt("B10F11855A361A08ACEA64FF3E9DFDBB27F55A467F7AABD4397B392B8A7E6B8C")

    override fun parseJson(jsonString: String): Map<*, *> {
        return JsonUtils.toMap(jsonString)
    }

    override fun parsePlate(plateNumber: String, countryCode: String?): Vehicle {

        val plate = plateNumber.trim()
        // The plate is appended as it is, with no encoding, for example prefix + "AB12CDE".
        val url: String = urlPrefix + plate
        // The URL goes to get as its own argument, so the request carries only the referer and
        // 30000 as its last argument.
        val httpRequest = HttpGetter.HttpRequest(null, null, referer, null, 30000)
        // A null page is reported as a connection failure, not as a missing vehicle.
        val html: String = httpGetter.get(url, httpRequest) ?: throw ConnectException()

        val vehicle = try {
            val document: TagNode = HtmlCleaner().clean(html)
            // A missing make or model becomes "", so description is never null; when both are
            // missing it is a single space.
            val make = JsonUtils.clean(extractValue(document, "Manufacturer")) ?: ""
            val model = JsonUtils.clean(extractValue(document, "Model")) ?: ""
            // tax is set only when the cleaned value is not blank, and then gets the prefix "Road
            // Tax: ". Exported gives the export message only when its value, trimmed and
            // lowercased, is "yes", so "YES " counts and "No" gives null.
            Vehicle(
                description = "$make $model",
                plate = plate,
                powerCH = JsonUtils.clean(extractValue(document, "BHP")),
                color = JsonUtils.clean(extractValue(document, "Colour")),
                fuelType = JsonUtils.clean(extractValue(document, "Fuel Type")),
                motor = JsonUtils.clean(extractValue(document, "Engine Size")),
                tax = JsonUtils.clean(extractValue(document, "Road Tax Status"))?.takeIf { it.trim().isNotBlank() }?.let { "Road Tax: $it" },
                extraInformation = JsonUtils.clean(extractValue(document, "Exported"))?.trim()?.lowercase()?.let { if (it == "yes") "This car has been exported" else null },
                circulationDate = JsonUtils.clean(extractValue(document, "Registered Date")),
                region = JsonUtils.clean(extractValue(document, "Registered Near")),
                technicalControl = JsonUtils.clean(extractValue(document, "MOT Status")),
                country = getCountryCode(),
            )
        } catch (ce: ConnectException) {
            // Errors raised while parsing the page are all reported as VehicleNotFound.
            throw VehicleNotFound()
        } catch (e: HtmlCleanerException) {
            throw VehicleNotFound()
        } catch (e: XPatherException) {
            throw VehicleNotFound()
        }

        vehicle.throwExceptionIfVehicleEmpty()
        return vehicle
            .determineBrand()
            .determineFuelType()
    }

    // reads the text of the second cell in the row whose label has the given text
    @Throws(XPatherException::class)
    fun extractValue(document: TagNode, name: String): String? {
        val valueTag = "span"
        // The label's parent is its td and that td's parent is the tr, so ../../td[2] is the row's
        // second cell. For example, a row with <label>Colour</label> in its first cell and
        // <span>Red</span> in its second gives "Red". The label text has to match name exactly.
        val pathToCell = "//tr/td/label[text()=\"$name\"]/../../td[2]/$valueTag"
        val matches: Array<Any?> = document.evaluateXPath(pathToCell)
        if (matches.isEmpty()) {
            return null
        }
        // Only the first match is read, and a match that is not a TagNode yields null.
        val firstMatch: TagNode? = matches[0] as? TagNode
        val children: List<BaseToken>? = firstMatch?.allChildren
        if (children == null || children.isEmpty()) {
            return null
        }
        // Only the span's first child counts: if it starts with a nested tag instead of text, the
        // result is null.
        val matchingTag: ContentNode? = children[0] as? ContentNode
        return matchingTag?.content?.trim()
    }

    /**
     * Every Vehicle built here is tagged with this code.
     */
    override fun getCountryCode() = "gb"

    override fun deactivate() {
    }
}
