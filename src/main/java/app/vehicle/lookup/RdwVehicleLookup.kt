/*
 * Looks up a vehicle by plate number by fetching an HTML page, cleaning it with HtmlCleaner and
 * mapping labelled div fields into a Vehicle. The lookup URL and referer are decrypted once, at
 * construction. parsePlate appends the trimmed plate to that URL and reads single-value fields
 * through getFieldById. It reads fuel, power and CO2 from fixed child positions inside particular
 * sections, and folds the yes/no flags into warning text. Connection failures surface as
 * ConnectException and parse or XPath failures as VehicleNotFound. The built Vehicle then passes
 * its emptiness check and brand and fuel-type determination before it is returned.
 */
package app.vehicle.lookup

import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup
import app.proxy.HttpGetter
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import app.util.JsonUtils
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.HtmlCleanerException
import org.htmlcleaner.TagNode
import org.htmlcleaner.XPatherException
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import java.net.ConnectException
import java.util.Locale

/**
 * The only state is the three vals assigned in init, so calls to parsePlate share nothing but the
 * URL, referer and requester.
 */
open class RdwVehicleLookup(aesUtils: AesUtils, httpGetter: HttpGetter) : PlateLookup {
    private val idLookupUrl: String
    private val requester: HttpGetter
    private val referer: String
    override fun getCountryCode(): String {
        return "nl"
    }

    /**
     * Delegates to JsonUtils. The HTML path in parsePlate does not call it.
     */
    override fun parseJson(jsonString: String): Map<*, *> {
        return JsonUtils.toMap(jsonString)
    }

    override fun parsePlate(
            plateNumber: String,
            country: String?
    ): Vehicle {
        // Trimming also sets the plate stored on the returned Vehicle, so surrounding spaces never
        // reach the URL or the result.
        val licensePlate = plateNumber.trim()
        // The plate number is appended to the decrypted lookup URL
        val url = idLookupUrl + licensePlate
        val vehicle: Vehicle = try {
            // Every request carries the decrypted referer. The other constructor arguments are
            // passed exactly as written here.
            val req = HttpGetter.HttpRequest(null, null, referer, null, 30000)
            val body: String = requester.get(url, req)
            val parser = HtmlCleaner()
            val rootNode = parser.clean(body)
            // getFieldById can throw XPatherException, and that exception becomes VehicleNotFound
            // in the catch below. An id that is simply absent just yields null.
            val brand: String? = getFieldById(rootNode, "Merk")
            val type: String? = getFieldById(rootNode, "Handelsbenaming")
            val variant: String? = getFieldById(rootNode, "Uitvoering")
            val stolenString: String? = getFieldById(rootNode, "Gestolen")
            // A missing field makes stolen false. The check ignores case, so "JA" or "Ja" both
            // count as true.
            val stolen: Boolean = stolenString?.lowercase(Locale.getDefault()) == "ja"
            val exportedString: String? = getFieldById(rootNode, "Geexporteerd")
            val exported: Boolean = exportedString?.lowercase(Locale.getDefault()) == "ja"
            val insuranceString: String? = getFieldById(rootNode, "WAVerzekerd")
            // Insurance is kept three-valued, unlike the other flags: null when the field is
            // absent, so the caller can tell "unknown" from "not insured".
            val insured: Boolean? = if (insuranceString != null) insuranceString.lowercase(Locale.getDefault()) == "ja" else null
            val inspectionString: String? = getFieldById(rootNode, "WachtenOpKeuring")
            val awaitingInspection: Boolean = inspectionString?.lowercase(Locale.getDefault()) == "ja"
            val particularities: String? = getFieldById(rootNode, "BijzonderheidTekst")
            // Lowercased before it is embedded in the warnings text.
            val particularitiesTxt: String? = particularities?.lowercase(Locale.getDefault())
            // The long name includes the variant and goes into description. The short name leaves
            // it out and is stored in imageUrlRegCheckVehicle.
            val longName: String = buildVehicleName(brand, type, variant)
            val shortName: String = buildVehicleName(brand, type, null)
            val vehicleCategory: String? = getFieldById(rootNode, "Voertuigsoort")
            val bodyStyle: String? = getFieldById(rootNode, "CarrosserieOmschrijving")
            val vehicleColor: String? = getFieldById(rootNode, "Kleur")
            val expirationDateString: String? = getFieldById(rootNode, "VervaldatumApkKeuring")
            val expirationDate: String? = if (expirationDateString != null) formatExpirationDate(expirationDateString) else null
            val firstRegistrationDate: String? = getFieldById(rootNode, "EersteToelatingsdatum")
            // Only the separator changes, so a value "dd-MM-yyyy" becomes "dd/MM/yyyy" and keeps
            // its field order.
            val productionDate: String? = firstRegistrationDate?.replace("-", "/")
            val mass: String? = getFieldById(rootNode, "TechnischeMaximumMassaVoertuig")
            val warnings = buildWarnings(stolen, exported, awaitingInspection, particularitiesTxt)
            // trim removes surrounding whitespace only, so a trailing "<br>" stays in place.
            val description = warnings.trim()
            val insuredString = insured?.toString()
            // For example, insured false gives "This car is not insured" and true gives "This car
            // is insured". The text stays null when the field is missing.
            val insuranceDescription = if (insured == null) null else "This car is " + (if (insured) "" else "not ") + "insured"
            val cylinderCapacity: String? = getFieldById(rootNode, "CilinderInhoud")
            // Only the first space-separated token is kept. For example, "1598 x" becomes "1598
            // cm³".
            val engineCapacity: String? = cylinderCapacity?.split(" ")?.get(0)?.let { "$it cm\u00b3" }
            val fuelType: String? = getFuelType(rootNode)
            val maxPower: String? = getMaxPower(rootNode)
            val netPower: String? = getNetPower(rootNode)
            val co2: String? = getCo2Emission(rootNode)
            Vehicle(
                    description = longName,
                    plate = licensePlate,
                    technicalControl = expirationDate,
                    color = vehicleColor,
                    motor = engineCapacity,
                    circulationDate = productionDate,
                    powerCH = maxPower,
                    co2 = co2,
                    fuelType = fuelType,
                    body = bodyStyle,
                    genreText = vehicleCategory,
                    country = "nl",
                    extraInformation = description,
                    powerFiscal = netPower,
                    imageUrlRegCheckVehicle = shortName,
                    totalWeight = mass,
                    insurance = insuredString,
                    insuranceDate = insuranceDescription
            )
        } catch (e: ConnectException) {
            // A new ConnectException is thrown, so callers see the exception type but not the
            // message of the original.
            throw ConnectException()
        } catch (e: HtmlCleanerException) {
            // Cleaning and XPath failures both mean the page could not be read as a vehicle page,
            // so callers get VehicleNotFound. Any other exception propagates unchanged.
            throw VehicleNotFound()
        } catch (e: XPatherException) {
            throw VehicleNotFound()
        }
        // The emptiness check runs on the raw parse first. determineBrand and determineFuelType
        // then run in that order, each on the object returned by the previous call.
        vehicle.throwExceptionIfVehicleEmpty()
        return vehicle.determineBrand().determineFuelType()
    }

    private fun formatExpirationDate(expirationDateString: String): String? {
        val prettyExpirationDate: String?
        prettyExpirationDate = try {
            val rdwDatePattern = DateTimeFormat.forPattern("dd-MM-yyyy")
            val rdwExpirationDateTime: LocalDate = LocalDate.parse(expirationDateString, rdwDatePattern)
            // The output is the two-digit day, the month abbreviated in the default locale, and
            // the four-digit year.
            rdwExpirationDateTime.toString("dd MMM yyyy")
        } catch (e: Exception) {
            expirationDateString
        }
        // A blank input ends up as null here, so no empty "Expiration date:" line is produced.
        return if (prettyExpirationDate.isNullOrBlank()) null else "Expiration date: $prettyExpirationDate"
    }

    /**
     * Each active flag appends one fragment ending in "<br>". For example, stolen plus exported
     * gives the stolen line followed directly by the exported line. With no flags the result is
     * "".
     */
    private fun buildWarnings(stolen: Boolean, exported: Boolean, awaitingInspection: Boolean, particularitiesTxt: String?): String {
        var warnings = ""
        if (stolen) warnings += "WARNING: This car is declared as stolen !!!<br>"
        if (exported) warnings += """This car has been exported<br>""".trimIndent()
        if (awaitingInspection) warnings += """This car is banned on driving on the road<br>""".trimIndent()
        if (!particularitiesTxt.isNullOrBlank()) warnings += "Particularities: $particularitiesTxt <br>"
        return warnings
    }

    @Throws(XPatherException::class)
    private fun getFieldById(document: TagNode, element: String): String? {
        // Matches any div whose id equals the given name. Only the first match is used.
        val elements = document.evaluateXPath("//div[@id=\"$element\"]/.")
        return if (elements.isNotEmpty()) {
            // The value is taken only when the div's first child is a text node. A div that starts
            // with a nested tag, or has no children, gives null.
            val e = (elements[0] as? TagNode)?.allChildren?.firstOrNull() as? ContentNode
            e?.content?.trim()
        } else null
    }

    /**
     * Each present part is followed by a space except the variant. So "X", "Y", "Z" gives "X Y Z",
     * while "X", "Y", null gives "X Y " with a trailing space.
     */
    private fun buildVehicleName(brand: String?, type: String?, variant: String?): String {
        var vehicleName = ""
        if (!brand.isNullOrBlank()) vehicleName += "$brand "
        if (!type.isNullOrBlank()) vehicleName += "$type "
        if (!variant.isNullOrBlank()) vehicleName += "$variant"
        return vehicleName
    }

    override fun deactivate() {
        // Nothing to do
    }

    // Values of the power section are read from fixed child positions
    private fun getMaxPower(document: TagNode): String? {
        return try {
            // The section is found through a div whose text is exactly the label including its
            // trailing space. Its parent's children are then read by position, and allChildren
            // counts text nodes as well as tags.
            val powerDiv = document.evaluateXPath("//div[text()=\"Nettomaximumvermogen \"]/..")
            if (powerDiv != null && powerDiv.isNotEmpty()) {
                val children = (powerDiv[0] as? TagNode)?.allChildren
                // Index 45 is read only when the parent has more than 45 children. Otherwise, or
                // on any exception, the result is null.
                if (children != null && children.isNotEmpty() && children.size > 45) ((children[45] as? TagNode)?.allChildren?.iterator()?.next() as? ContentNode)?.content?.trim() else null
            } else null
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    private fun getFuelType(document: TagNode): String? {
        // With all three parts blank, the method returns "" rather than null once the section has
        // more than five children.
        var fuelType = ""
        return try {
            val fuelDiv = document.evaluateXPath("//div[text()=\"Brandstof\"]/..")
            if (fuelDiv != null && fuelDiv.isNotEmpty()) {
                val div = fuelDiv[0] as? TagNode
                val children = div?.allChildren
                if (children != null && children.isNotEmpty() && children.size > 5) {
                    // Positions 3, 4 and 5 hold the fuel, electric and hybrid values. A part is
                    // used only when its first child is a text node.
                    val fuel: String? = ((children[3] as? TagNode)?.allChildren?.iterator()?.next() as? ContentNode)?.content?.trim()
                    val electricChildren = (children[4] as? TagNode)?.allChildren
                    val electric: String? = if (electricChildren != null && electricChildren.isNotEmpty()) (electricChildren.iterator().next() as? ContentNode)?.content?.trim() else null
                    val hybridChildren = (children[5] as? TagNode)?.allChildren
                    val hybrid: String? = if (hybridChildren != null && hybridChildren.isNotEmpty()) (hybridChildren.iterator().next() as? ContentNode)?.content?.trim() else null
                    if (!fuel.isNullOrBlank()) fuelType += fuel
                    // Parts are joined with " / ". For example, fuel "F" and electric "E" give "F
                    // / E".
                    if (electric != null && !electric.isBlank()) fuelType += " / $electric"
                    if (hybrid != null && !hybrid.isBlank()) fuelType += " / $hybrid"
                    return fuelType
                }
            }
            null
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    private fun getNetPower(document: TagNode): String? {
        return try {
            // Same section lookup as getMaxPower, reading index 75 under the same size guard.
            val powerDiv = document.evaluateXPath("//div[text()=\"Nettomaximumvermogen \"]/..")
            if (powerDiv != null && powerDiv.isNotEmpty()) {
                val children = (powerDiv[0] as? TagNode)?.allChildren
                if (children != null && children.isNotEmpty() && children.size > 75) ((children[75] as? TagNode)?.allChildren?.iterator()?.next() as? ContentNode)?.content?.trim() else null
            } else null
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    private fun getCo2Emission(document: TagNode): String? {
        return try {
            // Same section lookup again, reading index 87. Each of these three getters runs its
            // own XPath over the whole document.
            val powerDiv = document.evaluateXPath("//div[text()=\"Nettomaximumvermogen \"]/..")
            if (powerDiv != null && powerDiv.isNotEmpty()) {
                val children = (powerDiv[0] as? TagNode)?.allChildren
                if (children != null && children.isNotEmpty() && children.size > 87) ((children[87] as? TagNode)?.allChildren?.iterator()?.next() as? ContentNode)?.content?.trim() else null
            } else null
        } catch (ex: java.lang.Exception) {
            null
        }
    }

    /**
     * The vals declared at the top are assigned here. A failure in decrypt therefore fails
     * construction, before any lookup can run.
     */
    init {
        idLookupUrl = aesUtils.decrypt("7D4110F357141072BC753EE498910E47ECB892068EBCB37F1DC2025AC3B4D38FD9C5F2F0C1CBC6BEC4479157F828722FB653EDD4D37AB20C58EAAEF903940DE599CA12B003AE67A50106050D59F312D4EC852105F7BCA66A2AD0E6CE4171CB20307783B5357C48B38D2BF912C83AD8CCDA741159F725D7B20DFD3F2CFCA3FEC2703E26785EA0CF1DC71D6E8A902946BB3CE0B7A8E9FB177EA79D255279502A3E277E1287064ACF621AE558B8EA3B5E6F6C87F45BEC266E32387969DEBCE6733B032A1AFE176845D31E3C8D764253FE9D6C210AE1B737479840EDAA9D11E4760D6C62D79200EF7A66F887121763F4DFDC06912FBFB5C75B0FF739C64A0694243BB34576AA95E323D5490ACE3B4700773AF1E593BFF7E819339AFC85FC9FCB03E9923850A3EF8BC02CC3498E39FCACC017835E1BF36906D45B1FEFCF3B3E5A487AC166FA545C636DE0F5F1F8FB179EF216")
        referer = aesUtils.decrypt("7D4110F357141072BC753EE498910E473B75EB2D0D5FA908BF47486D2BBB7A19")
        this.requester = httpGetter
    }
}
