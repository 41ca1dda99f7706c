/*
 * Fetches an HTML page for a plate, sending the site URL as both referer and Origin, and reads the
 * text of the first paragraph in the result block. That text is mapped to an environment
 * classification key, which is the only vehicle detail this lookup supplies besides plate and
 * country. Once deactivate is called, every later parsePlate throws VehicleNotFound without any
 * request.
 */
package app.vehicle.lookup.secondary

import app.proxy.HttpGetter
import app.proxy.HttpGetter.HttpRequest
import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup
import app.util.JsonUtils
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.HtmlCleanerException
import org.htmlcleaner.TagNode
import org.htmlcleaner.XPatherException
import java.net.ConnectException

class SecondaryPlateRepository(
    aesUtils: AesUtils,
    private val httpGetter: HttpGetter
) : PlateLookup {
    /**
     * The format takes one argument, the trimmed plate.
     */
    private val lookupUrlFormat = aesUtils.decrypt("426AEE21E47138A09AC482F7E90CCEF88092348B249956F0C72B4296DFDED3B0E4DB22D8AF116B04BEBDF1E1E3C5B9E925CBEBB0084F59098E5543EFE1FD340ED3FB2AA9ABD54E6EB9D58F0951FD55719EC64179B64C03355E0EB55B9DA5C655044BEC3C735EF45A18189D85838AEF3C0446D8C4542EECE7A4AEBB001C3DC345")
    private val siteUrl = aesUtils.decrypt("426AEE21E47138A09AC482F7E90CCEF8905ADBE9ADE05C5210B7B08C729DE5A3")
    /**
     * Set to false only by deactivate; nothing in this class sets it back.
     */
    private var active = true

    override fun parseJson(jsonString: String): Map<*, *> = JsonUtils.toMap(jsonString)

    fun buildHeaders() = mapOf("referer" to siteUrl, "Origin" to siteUrl)

    override fun getCountryCode() = "es"

    override fun deactivate() {
        active = false
    }

    override fun parsePlate(plateNumber: String, country: String?): Vehicle {
        if (!active) throw VehicleNotFound()
        val trimmedPlate = plateNumber.trim()
        val url = lookupUrlFormat.format(trimmedPlate)
        // Passes the two headers and 15000; the other arguments are null.
        val request = HttpRequest(null, null, null, buildHeaders(), 15000)

        val vehicle = try {
            val htmlContent = httpGetter.get(url, request)
            val htmlDocument = HtmlCleaner().clean(htmlContent)
            val nodes = htmlDocument.evaluateXPath("//div[@class=\"mensajeResultadoConImagen\"]/p")
            // This VehicleNotFound is not one of the caught types, so it leaves the method
            // unchanged.
            if (nodes.isEmpty()) throw VehicleNotFound()
            // Only the first child is read; if it is not a text node, label is null and
            // mapEnvironmentClass throws VehicleNotFound.
            val label = ((nodes[0] as? TagNode)?.allChildren?.getOrNull(0) as? ContentNode)?.content

            Vehicle(
                plate = trimmedPlate,
                country = getCountryCode(),
                environmentClass = mapEnvironmentClass(label)
            )
        } catch (e: java.net.ConnectException) {
            throw ConnectException()
        } catch (e: HtmlCleanerException) {
            throw VehicleNotFound()
        } catch (e: XPatherException) {
            throw VehicleNotFound()
        }
        vehicle.throwExceptionIfVehicleEmpty()
        return vehicle
    }

    /**
     * A null label throws, while an unmatched label gives null, which leaves only plate and
     * country set for throwExceptionIfVehicleEmpty to judge. Matching ignores case.
     */
    fun mapEnvironmentClass(label: String?) = (label ?: throw VehicleNotFound()).let {
        when {
            it.equals("Etiqueta Ambiental B", true) -> "environment_classification_b"
            it.equals("Etiqueta Ambiental C",true) -> "environment_classification_c"
            it.equals("Etiqueta Ambiental Eco",true) -> "environment_classification_eco"
            it.equals("Etiqueta Ambiental 0",true) -> "environment_classification_zero"
            else -> null
        }
    }
}
