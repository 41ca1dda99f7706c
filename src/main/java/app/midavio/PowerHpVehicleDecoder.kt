/*
 * Looks up a French plate at a decrypted address and reads only the full name and horsepower of
 * the answer into a Vehicle. parseJsonMap is not overridden, so the map comes from
 * AbstractPlateLookup's own parsing.
 */
package app.midavio

import app.crypto.aes.AesUtils
import app.plate.parser.AbstractPlateLookup
import app.proxy.HttpGetter
import com.talrinor.auto.plate.number.model.Vehicle

class PowerHpVehicleDecoder(aesUtils: AesUtils, httpGetter: HttpGetter) :
    AbstractPlateLookup(httpGetter) {
    /**
     * Both addresses are decrypted once, when the decoder is built.
     */
    private val searchUrl = aesUtils.decrypt("9C48D3E78AE87E08970EEBAEB69F60E81BFF073FF2BDFB7504CFF41D41E774975B4A6E2746CFAEB02EA91C23EBDBFBAF")
    private val referer = aesUtils.decrypt("9C48D3E78AE87E08970EEBAEB69F60E81BFF073FF2BDFB7504CFF41D41E77497144A1CA5DED9A4D2E0229D0E096EAB8D")
    override fun getCountryCode() = "fr"
    override fun getReferer() = referer

    override fun formatPlateUrl(plateNumber: String): String {
        return searchUrl + plateNumber
    }

    override fun toVehicle(json: Map<*, *>, plateNumber: String): Vehicle? {
        val description = json["fullName"] as? String
        // Power is read only when the value is a Double; a missing key, or a number of any other
        // type, gives null power.
        val powerHp = json["powerHp"] as? Double
        val plate = plateNumber.trim()
        // The value is truncated, not rounded, so 7.9 becomes "7 cv". It goes in powerCH, not
        // powerFiscal as in the other decoders.
        val powerCh = if (powerHp != null) powerHp.toInt().toString() + " cv" else null
        return Vehicle(
            description = description,
            plate = plate,
            powerCH = powerCh,
            country = "fr"
        ).also {
            it.throwExceptionIfVehicleEmpty()
        }
    }
}
