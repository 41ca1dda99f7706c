/*
 * Looks up a vehicle for country code "it" by sending a SOAP POST and reading one text value out
 * of the XML reply with a regular expression. The endpoint, body template, SOAPAction value and
 * pattern are all decrypted once, when the object is built. parsePlate formats the trimmed plate
 * into the body template, sends it through HttpGetter.send and takes the first capture group of
 * the pattern's first match. The Vehicle it returns holds only the plate, that matched text (as
 * extraInformation) and the country code. No brand or fuel-type step follows the empty check.
 */
package app.lookup.soap

import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup
import app.proxy.HttpGetter
import app.util.JsonUtils
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import java.net.ConnectException

class SoapVehicleLookup(aesUtils: AesUtils, private val httpGetter: HttpGetter): PlateLookup {

    override fun parseJson(jsonString: String): Map<*, *> {
        return JsonUtils.toMap(jsonString)
    }

    /**
     * Decrypted once at construction, and every request is posted here.
     */
    private val endpointUrl: String = aesUtils.decrypt("14B03FC2A3308045A9D52701A39827582A7810E8E058D627AA81343AAF991FEB2A7F0ADD40A02B4BE4B9A8D5084D9221AF54CD5DE7B3E80B24C9F19C21152F5D9FDC71DC26495C38244628A31423187999B363AFB3BB305E94D3600617AFF89E")
    private val soapBodyTemplate = aesUtils.decrypt("237FE213A01C144E6D8B2ACADA66F08DF0FB53EC9267154D611A8E19EF1E249B1E650793A95DA1A6A5DBC1F11D478404C569D071987CF344928C2F07C7AA119E278BEE83958D322FBBC3FCCD25E5770A2324F7C0984BA4C24495D2AABB41DE611ADC936D7969BDFA048C224CE17CAABF22B167592BBE9651A671B1CC1F51BE9C76B170CADE18ECD6AF9E977C930D39067C130D8A9BDC6C486C8B325B50B945C95A46B6F16418726A5C73CD085EAD2573DF96DAD09632C4E84E79A7BF847C9290444E31ED5F073687D76A3504ADED71B2E475E92045EB607A506C20423F503B19C9FBDFB30CCC4A6B48BD8C0A445B26A421892FFA49449E2FE4E1A669C5B171AF552BE31CE7EEF717E4DE616FFCBE89B6AEB7A25043CF648E31F7CA47598DB300FFDABD9142DF18517A85AD078D2DD18784C35A857D4C3218ED230956834A94B62218B432028E00EAEF09DD733CB5AC10CFEAAED5FA70580B5BBA106960B2806D28856C132CCCE89DF507E62FF8C66E83D994391BBAF319CF7E918EA06E8705FC9CC9DB63668DEB85653BA35761821CDE18B1DA059686B6982055582627F9E2D8C7FF3162419B3C5189A277A5F69FBC1BC6B706F43B5992B0A0D376F3AED9BC128D9E76E5E1BA0E43EC086AC45D8817B83F52BD8117B9E836E2DD57F56BD698CA364782E745057D875ACAEA0F21CE450F43EC8318734C9AF34552E4D0CAA4BDB0AFA90750505BEE135DF40D975CA3DF0E07A30F79FE63A881D87769A1181D1F9810F2F2207290580D4E267B38D5F65BE2174DB80F3F660A95509C5D2C5C88D37F191A937E8B578FFAA1154831CEA920659E72ACEF1F88B6C629ECABCEED902B09301C61A74BFE721968D085155B3F16A74CD8C56E769B489CF1F2C844FF1FA57AFB3D37E8957580E7C7CAAC227338A2AF24BD421E81A10D39273F78D58EE41109318AA9A0644E465443ACBF51B35D7C3DECDD1B0F11107BB220AA8B4D1E1BA7201BCDA9885FC7A2A6F05F57E37BA42103EFFD91FCDBB05E86DE39FD48059DC2B9C02C78E98498D8C422987F74A1888136C3D9B6AD73F5DB55EBB3CB0911535690317D9434F133A5CD7E60FD31E40006828764AC028ECF387D34BA4CEDE235AC580F9E76D17B09D884FAA3C475E5FE656E1218A4724B75CEE159074F7C834AD04758D7EAF8FE7751E5CC1875B27E0C8D62290AE2049B971FCE30444305549F980C5ABAABE7D7479CC0740CF0B31DD9811C052903567CC04EEF5B6538F5ACB69B959A9AD0EDA2E07E2D86524261DCA5B60CBBB213D596FF4E4ED14FE0DC57EBE8DDD7477615F5BB17ADD285236DE1363623E129803465E0D57AD691E12B22C92DCB814C80A987AB9167B88D8CC523A7770B90EA4617EFFF9061CBD9A1604468B249")
    /**
     * This is the same ciphertext as endpointUrl, so the SOAPAction header carries the same
     * decrypted text as the endpoint.
     */
    private val soapAction = aesUtils.decrypt("14B03FC2A3308045A9D52701A39827582A7810E8E058D627AA81343AAF991FEB2A7F0ADD40A02B4BE4B9A8D5084D9221AF54CD5DE7B3E80B24C9F19C21152F5D9FDC71DC26495C38244628A31423187999B363AFB3BB305E94D3600617AFF89E")
    /**
     * The pattern is compiled once and reused for every reply, and parsePlate relies on it having
     * at least one capture group.
     */
    private val responsePattern = Regex(aesUtils.decrypt("27B56F4C8F3B3692196F03A70CBE35282372796D5CE7DAE8DFFE0873467BB5734887FDFA1D1C6AA87E922E0C41685E3E"))

    override fun parsePlate(plateNumber: String, countryCode: String?): Vehicle {

        val cleanPlateNumber = plateNumber.trim()
        val vehicle = try {
            val headers = mapOf(
                "SOAPAction" to soapAction,
                "Content-Type" to "text/xml; charset=UTF-8",
            )
            // String.format fills the template's first format argument with the trimmed plate.
            val body: String = String.format(soapBodyTemplate, cleanPlateNumber)
            // Sets a 30000 timeout for this request.
            val httpRequest = HttpGetter.HttpRequest(body, null, "", headers, 30000)
            // The request is sent with an explicit "POST" method, the formatted XML body and an
            // empty referer.
            val httpResult: String? = httpGetter.send(endpointUrl, "POST", httpRequest)

            // Here a null or blank reply means not found. The other lookups report a null reply as
            // a ConnectException.
            if (httpResult == null || httpResult.isBlank()) {
                throw VehicleNotFound()
            }

            // first capture group of the match in the response
            val title: String? = responsePattern.find(httpResult)?.groupValues?.get(1)
            // No match, or a group that matched only whitespace, also means not found.
            if (title == null || title.isBlank()) {
                throw VehicleNotFound()
            }
            // The trimmed matched text is the only vehicle detail stored.
            Vehicle(
                plate = cleanPlateNumber,
                extraInformation = title.trim(),
                country = getCountryCode(),
            )
        } catch (e: ConnectException) {
            // A connection failure is thrown again as a new ConnectException, which carries no
            // message or cause.
            throw ConnectException()
        }

        // The check runs on a Vehicle that holds only plate, extraInformation and country.
        vehicle.throwExceptionIfVehicleEmpty()
        return vehicle
    }

    /**
     * Every Vehicle built here is tagged with this code.
     */
    override fun getCountryCode() = "it"

    override fun deactivate() {
    }
}
