/*
 * Looks up a French plate by appending it to a decrypted search address, takes the answer's
 * data.result object and maps its French-named fields into a Vehicle. formatPlateUrl, parseJsonMap
 * and toVehicle override AbstractPlateLookup hooks. Together they make the address, pick the
 * object to read and turn it into a vehicle.
 */
package app.midavio

import app.crypto.aes.AesUtils
import app.plate.parser.AbstractPlateLookup
import app.proxy.HttpGetter
import app.util.JsonUtils
import com.talrinor.auto.plate.number.model.Vehicle

class ApiDataVehicleDecoder(aesUtils: AesUtils, httpGetter: HttpGetter) :
    AbstractPlateLookup(httpGetter) {
    /**
     * Both addresses are decrypted once, when the decoder is built, and the plate is appended as
     * given, with no encoding.
     */
    private val searchUrl = aesUtils.decrypt("9C48D3E78AE87E08970EEBAEB69F60E81BFF073FF2BDFB7504CFF41D41E77497A6D84E9D1805BA6F320549886A4D7A4D")
    private val referer = aesUtils.decrypt("9C48D3E78AE87E08970EEBAEB69F60E81BFF073FF2BDFB7504CFF41D41E77497144A1CA5DED9A4D2E0229D0E096EAB8D")
    override fun getCountryCode() = "fr"
    override fun getReferer() = referer

    override fun formatPlateUrl(plateNumber: String): String {
        return searchUrl + plateNumber
    }

    /**
     * If data or result is missing or is not an object, the result is an empty map rather than an
     * error, so toVehicle receives an empty map.
     */
    override fun parseJsonMap(jsonString: String): Map<*, *> {
        val root = JsonUtils.parseResponse(this, jsonString)
        val data = root["data"] as? Map<*, *>
        val jsonResult = data?: emptyMap<Any, Any>()
        return jsonResult["result"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
    }

    override fun toVehicle(json: Map<*, *>, plateNumber: String): Vehicle? {
        val model = json["modele"] as? String ?: ""
        val co2 = json["co2"] as? String
        val rawRegistrationDate = json["date1erCir_fr"] as? String
        val fiscalPower = json["puisFisc"] as? String
        val rawBrand = json["marque"] as? String
        // A null or blank brand becomes "", the code "HARLEY.DAV" is spelled out, and any other
        // brand is kept as sent.
        val brand = if (rawBrand != null && rawBrand.isNotBlank()) {
            if (rawBrand == "HARLEY.DAV") {
                "Harley Davidson"
            } else {
                rawBrand
            }
        } else {
            null
        } ?: ""
        val engineType = json["energieNGC"] as? String
        // With brand and model both empty the description is null; with brand "RENAULT" and no
        // model it is just "RENAULT".
        val description =  if (!brand.isNullOrBlank() || !model.isNullOrBlank()) "$brand $model".trim() else null
        val plate = plateNumber.trim()
        // Empty and "0" count as absent: "6" gives "6 cv" and "0" gives null; CO2 below follows
        // the same rule with " g/km".
        val fiscalPowerStr = if (fiscalPower != null && fiscalPower.isNotEmpty() && fiscalPower != "0") fiscalPower + " cv" else null
        // Dashes become slashes, so "12-03-2015" gives "12/03/2015"; a date without dashes passes
        // unchanged.
        val firstRegistration = rawRegistrationDate?.replace("-","/")
        val co2Str = if (co2 != null && co2.isNotEmpty() && co2 != "0") co2 + " g/km" else null
        return Vehicle(
            description = description,
            plate = plate,
            co2 = co2Str,
            powerFiscal = fiscalPowerStr,
            fuelType = engineType,
            country = "fr",
            circulationDate = firstRegistration
        ).also {
            it.throwExceptionIfVehicleEmpty()
        }
    }
}
