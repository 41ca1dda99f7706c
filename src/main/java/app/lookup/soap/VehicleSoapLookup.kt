/*
 * Looks up a vehicle by plate by POSTing a SOAP request and pulling a message out of the reply
 * with a regex, then tries a second, JSON lookup for a date. Every endpoint, header, template and
 * pattern string is decrypted once at construction and reused on each call. parsePlate first
 * queries in mode "A" and, only if that throws VehicleNotFound, repeats the query in mode "M". The
 * result is a Vehicle whose only non-null fields are the plate, the country "it", the time of the
 * lookup, the message and the optional expiry text.
 */
package app.lookup.soap

import app.crypto.aes.AesUtils
import app.plate.parser.PlateLookup
import app.proxy.HttpGetter
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import com.google.gson.Gson
import app.util.JsonUtils
import java.net.ConnectException
import java.util.Date

/**
 * aesUtils is used only inside init and is not kept, while httpGetter is stored and used for both
 * the SOAP POST and the detail GET on every query.
 */
class VehicleSoapLookup(aesUtils: AesUtils, httpGetter: HttpGetter) : PlateLookup {
    /**
     * Both attempts in parsePlate send to this one URL.
     */
    private val endpointUrl: String

    private val soapBodyTemplate: String

    /**
     * Sent unchanged as the SOAPAction header on every request.
     */
    private val soapAction: String

    private val httpGetter: HttpGetter

    /**
     * Must define at least one capture group, because queryVehicle reads group 1 of the first
     * match as the vehicle message.
     */
    private val responseParser: Regex

    /**
     * queryVehicle appends the URI-encoded plate to this prefix to build the detail URL.
     */
    private val detailUrlPrefix: String

    /**
     * Hands the string straight to JsonUtils.toMap; nothing else in this class calls it.
     */
    override fun parseJson(jsonString: String): Map<*, *>? {
        return JsonUtils.toMap(jsonString)
    }

    /**
     * Runs each decrypt exactly once, so a failing decrypt makes the constructor fail rather than
     * a later lookup.
     */
    init {
        this.endpointUrl = aesUtils.decrypt(
            "14B03FC2A3308045A9D52701A39827582A7810E8E058D627AA81343AAF991FEB2A7F0ADD40A02B4BE4B9A8D5084D9221AF54CD5DE7B3E80B24C9F19C21152F5DDA3EBB0"
                    +
                    "749667F561A0E17F9505BF57F38C2B6B78A1BC5339ACD480B61DC355C"
        )
        this.soapBodyTemplate = aesUtils.decrypt(
            "237FE213A01C144E6D8B2ACADA66F08DF0FB53EC9267154D611A8E19EF1E249B1E650793A"
                    +
                    "95DA1A6A5DBC1F11D478404C569D071987CF344928C2F07C7AA119E278BEE83958D322FBBC3FCCD25E5"
                    +
                    "770A2324F7C0984BA4C24495D2AABB41DE611ADC936D7969BDFA048C224CE17CAABF22B167592BBE9651"
                    +
                    "A671B1CC1F51BE9C76B170CADE18ECD6AF9E977C930D39067C130D8A9BDC6C486C8B325B50B945C95A46B"
                    +
                    "6F16418726A5C73CD085EAD2573DF96DAD09632C4E84E79A7BF847C9290444E31ED5F073687D76A3504ADE"
                    +
                    "D71B2E475E92045EB607A506C20423F503B19C9FBDFB30CCC4A6B48BD8C0A445B26A421892FFA49449E2FE"
                    +
                    "4E1A669C5B171AF552BE31CE7EEF717E4DE616FFCBE89B6AEB7A25043CF648E31F7CA47598DB300FFDABD9"
                    +
                    "142DF18517A85AD078D2DD18784C35A857D4C3218ED230956834A94B62218B432028E00EAEF09DD733CB5AC"
                    +
                    "10CFEAAED5FA70580B5BBA106960B2806D28856C132CCCE89DF507E62FF8C66E83D994391BBAF319CF7E918"
                    +
                    "EA06E8705FC9CC9DB63668DEB85653BA35761821CDE18B1DA059686B6982055582627F9E2D8C7FF316241"
                    +
                    "9B3C5189A277A5F69FBC1BC6B706F43B5992B0A0D376F3AED9BC128D9E76E5E1BA0E43EC086AC45D8817"
                    +
                    "B83F52BD8117B9E836E2DD57F56BD698CA364782E745057D875ACAEA0F21CE450F43EC8318734C9AF34552"
                    +
                    "E4D0CAA4BDB0AFA90750505BEE135DF40D975CA3DF0E07A30F79FE63A881D87769A1181D1F9810F2F22072"
                    +
                    "90580D4E267B38D5F65BE2174DB80F3F660A95509C5D2C5C88D37F191A937E8B578FFAA1154831CEA920659"
                    +
                    "E72ACEF1F88B6C629ECABCEED902B09301C61A74BFE721968D085155B3F16A74CD8C56E769B489CF1F2C844"
                    +
                    "FF1FA57AFB3D37E8957580E7C7CAAC227338A2AF24BD421E81A10D39273F78D58EE41109318AA9A0644E46"
                    +
                    "5443ACBF51B35D7C3DECDD1B0F11107BB220AA8B4D1E1BA7201BCDA9885FC7A2A6F05F57E37BA42103EFFD91F"
                    +
                    "CDBB05E86DE39FD48059DC2B9C02C78E98498D8C422987F74A1888136C3D9B6AD73F5DB55EBB3CB0911535"
                    +
                    "690317D9434F133A5CD7E60FD31E40006828764AC028ECF387D34BA4CEDE235AC580F9E76D17B09D884FAA"
                    +
                    "3C475E5FE656EA66C10AA33C5C83C67921675F61DDB8B0666B849B28E1AACB88F0CB11AE70F816864C4178"
                    +
                    "A235BA387E635D6E801B7303FC2C4F269463EA6FF52BCDC81486832D2EA2763B989172A7A874C504DB83F4756"
                    +
                    "04CBB3760BB59F7915D4CD301B3A1B326902C8A6F5AA153D7234A4CB4FE33C58E8AD455E2ED2E03263D5"
                    +
                    "E73FF8A2F96E09BD47AEA311D63BC99D685C5B04CF1FBA623EA9C77642FB74985E063DD71876FFC6D8B6E"
                    +
                    "9673D4E3FC2E5099BD62B664DFFE90F11C529D8A8BC97AFD48F0FEFBF255C9F5598B1937460AA0D7B7F3B"
        )
        this.soapAction = aesUtils.decrypt(
            "14B03FC2A3308045A9D52701A39827582A7810E8E058D627AA81343AAF991FEB2A7F0ADD"
                    +
                    "40A02B4BE4B9A8D5084D9221AF54CD5DE7B3E80B24C9F19C21152F5DDA3EBB0749667F561A0E17F9505"
                    +
                    "BF57F38C2B6B78A1BC5339ACD480B61DC355C"
        )
        this.httpGetter = httpGetter
        this.responseParser = Regex(aesUtils.decrypt("69CCCA8A7E1B83B7798887DF6EB944D700581616B041F99DB53D7084A44ECC25"))
        this.detailUrlPrefix = aesUtils.decrypt(
            "38FAD29E5F4AADB7C6939180C2AA60EDE6D34BFFF9C7CD460D9704D4EAC6F18FDDC467BCEF2"
                    +
                    "994A80BB40BB6DE30C2858FA4926B5C672E6D1F24DFA908A7D30C"
        )
    }

    @Throws(VehicleNotFound::class)
    override fun parsePlate(plateNumber: String, country: String?): Vehicle {
        // Trimming once means the request and the returned Vehicle carry the same plate, e.g. "
        // AB123CD " becomes "AB123CD" in both.
        val plate = plateNumber.trim()
        var result: Vehicle
        try {
            // A blank reply or no regex match in mode "A" throws VehicleNotFound, which sends
            // control to the mode "M" retry.
            result = this.queryVehicle(this.endpointUrl, plate, false)
        } catch (ex: VehicleNotFound) {
            // A VehicleNotFound thrown here is not caught and leaves parsePlate, so at most two
            // requests are made per plate.
            result = this.queryVehicle(this.endpointUrl, plate, true)
        }
        result.throwExceptionIfVehicleEmpty()
        return result
    }

    @Throws(VehicleNotFound::class)
    fun queryVehicle(url: String, plate: String, isMoto: Boolean): Vehicle {
        try {
            val requestHeaders = mapOf(
                "SOAPAction" to this.soapAction,
                "Content-Type" to "text/xml; charset=UTF-8"
            )

            // The template takes two format arguments in order: the mode letter ("M" when
            // isMoto, otherwise "A"), then the trimmed plate. Changing the template's
            // placeholders requires changing this argument list to match.
            val requestBody = java.lang.String.format(this.soapBodyTemplate, (if (isMoto) "M" else "A"), plate)

            var rawResponse: String? = null

            // Request timeout is 30 * 1000 = 30000 ms.
            val request = HttpGetter.HttpRequest(requestBody, null, "", requestHeaders, 30*1000)
            rawResponse = this.httpGetter.send(url, "POST", request)
            // A null or blank reply is treated as "no vehicle", not as a network error, so it also
            // triggers the retry in parsePlate.
            if (rawResponse == null || rawResponse.isBlank()) {
                throw VehicleNotFound()
            }

            // the message is the first capture group of the response pattern
            var match = responseParser.find(rawResponse)
            // find returns only the first match, and a missing match leaves insuranceText null
            // through the safe calls.
            var insuranceText: String? = match?.groupValues?.get(1)
            if (insuranceText.isNullOrBlank()) {
                throw VehicleNotFound()
            }

            // Stays null unless the detail lookup succeeds and returns a string for the key.
            var expDate: String? = null
            // The detail lookup is best-effort: any exception, including a network or Gson parse
            // failure, is swallowed and the result is still built from the SOAP message alone.
            try {
                val insuranceJson = JsonUtils.get(this.httpGetter, this.detailUrlPrefix + android.net.Uri.encode(plate))
                val insuranceInfo: Map<*, *> = Gson().fromJson(insuranceJson, Map::class.java)
                // as? yields null when the key is absent or its value is not a String, e.g. a
                // number.
                expDate = insuranceInfo["DataDecorrenza"] as? String
            } catch (ignored: Exception) {
            }

            val insurance = insuranceText.trim()
            // An empty or missing value gives null instead of a dangling prefix, while "X" would
            // become "Fino al X".
            val insuranceDate = if (expDate == null || expDate.isEmpty()) null else "Fino al $expDate"
            // Only the plate, the country "it", the trimmed message and the expiry text are set;
            // every other field is null, so throwExceptionIfVehicleEmpty in parsePlate decides on
            // these values alone.
            return Vehicle(
                null, plate, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null,
                null, "it", Date(), null, null, null, null, null, null,
                null, null, null, null, null, insurance, insuranceDate
            )
        } catch (e: ConnectException) {
            // Connection failures leave as ConnectException, not VehicleNotFound, so parsePlate
            // does not retry them in mode "M".
            throw ConnectException()
        }
    }

    /**
     * Matches the "it" that queryVehicle writes into each Vehicle.
     */
    override fun getCountryCode(): String = "it"

    /**
     * Nothing needs releasing here, since the class keeps no open connections or other resources
     * between calls.
     */
    override fun deactivate() {
    }
}
