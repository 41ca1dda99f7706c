/*
 * Builds one French vehicle record, first from its own lookup and then from up to five other plate
 * lookups, each folded into the result through mergeFrom. A VIN decoder may then fill in a missing
 * description, and fixed completion steps run last. A failing source is skipped, and parsePlate
 * throws only when no source yields a vehicle. In that case it prefers its own lookup's error.
 * toVehicle reads this class's own answer, and translateGearbox turns its gearbox word into the
 * app's text.
 */
package app.midavio

import app.crypto.aes.AesUtils
import app.plate.parser.AbstractPlateLookup
import app.plate.parser.PlateLookup
import app.util.JsonUtils
import app.vin.VinWebDecoder
import app.proxy.HttpGetter
import com.talrinor.auto.plate.number.model.Vehicle
import com.talrinor.auto.plate.number.model.VehicleNotFound
import java.net.ConnectException
import java.util.ResourceBundle

/**
 * Any of the other lookups or the VIN decoder may be null, and then its step is skipped.
 */
class CompositeVehicleDecoder(
    aesUtils: AesUtils,
    httpGetter: HttpGetter,
    private val primaryDecoder: PlateLookup?,
    private val backupDecoder: PlateLookup?,
    private val extraDecoderOne: PlateLookup?,
    private val extraDecoderTwo: PlateLookup?,
    private val lastDecoder: PlateLookup?,
    private val vinDecoder: VinWebDecoder?
) : AbstractPlateLookup(httpGetter) {
    /**
     * Both addresses are decrypted once, at construction; the plate is appended to searchUrl as
     * given.
     */
    private val searchUrl = aesUtils.decrypt("9C48D3E78AE87E08970EEBAEB69F60E81BFF073FF2BDFB7504CFF41D41E77497E60D537F730530587CBF72329FFE8657")
    private val referer = aesUtils.decrypt("9C48D3E78AE87E08970EEBAEB69F60E81BFF073FF2BDFB7504CFF41D41E77497144A1CA5DED9A4D2E0229D0E096EAB8D")
    override fun getCountryCode() = "fr"

    override fun parsePlate(plateNumber: String, countryCode: String?): Vehicle {
        // The own lookup's failures are kept rather than thrown, so the other lookups still run;
        // they are thrown only if every source comes back empty.
        var notFoundException: VehicleNotFound? = null
        var requestException: ConnectException? = null
        var vehicle: Vehicle? = null

        try {
            vehicle = super.fetchVehicle(plateNumber, countryCode)
        } catch (vnf: VehicleNotFound) {
            notFoundException = vnf
        } catch (exc: ConnectException) {
            requestException = exc
        }
        // The backup lookup is merged before the primary one. When a lookup fails, mergeFrom
        // returns null and the elvis keeps the vehicle built so far, so one failing source never
        // erases earlier data.
        vehicle = backupDecoder?.let { mergeFrom(backupDecoder, plateNumber, vehicle) } ?: vehicle
        vehicle = primaryDecoder?.let { mergeFrom(primaryDecoder, plateNumber, vehicle) } ?: vehicle
        vehicle = extraDecoderOne?.let { mergeFrom(extraDecoderOne, plateNumber, vehicle) } ?: vehicle
        vehicle = extraDecoderTwo?.let { mergeFrom(extraDecoderTwo, plateNumber, vehicle) } ?: vehicle
        vehicle = lastDecoder?.let { mergeFrom(lastDecoder, plateNumber, vehicle) } ?: vehicle
        if (vehicle == null) {
            // A not-found from the own lookup wins over its connection error. With neither, a
            // fresh VehicleNotFound is thrown, as when the own lookup returned null and every
            // other lookup failed.
            throw notFoundException ?: requestException ?: VehicleNotFound()
        } else if (vinDecoder != null) {
            try {
                // The VIN decoder is consulted only when no source gave a description but some
                // source gave a VIN. Its failures are only printed, and the vehicle is still
                // returned.
                if (vehicle.description.isNullOrEmpty() && vehicle.vin != null) {
                    vehicle.additionalInfo(vinDecoder.decodeVin(vehicle.vin!!, vehicle.country))
                }
            } catch (exc: ConnectException) {
                reportFailure()
            } catch (vnf: VehicleNotFound) {
                reportFailure()
            }
        }
        // The completion steps run in this fixed order on the merged vehicle. The classifier gets
        // the completed vehicle before the brand step makes the returned value.
        val completedVehicle = vehicle.checkMoto().determineCV().determineFuelType()
        MidaVioClassifier.INSTANCE.determineMidaVio(completedVehicle)
        return completedVehicle.determineBrand()
    }

    fun reportFailure() {
        println("VINDecoder has failed!")
    }

    override fun getReferer(): String? {
        return referer
    }

    override fun formatPlateUrl(plateNumber: String): String {
        return searchUrl + plateNumber
    }

    // The answer's gearbox word in the app's words, from the misc bundle ("MANUELLE" -> "Manual"); a word
    // the bundle doesn't list is kept as it is.
    fun translateGearbox(gearbox: String): String {
        val misc = ResourceBundle.getBundle("misc")
        // The word is trimmed and lowercased before lookup, so " MANUELLE " looks up
        // "gearbox_manuelle".
        val key = "gearbox_" + gearbox.trim().lowercase()
        return if (misc.containsKey(key)) misc.getString(key) else gearbox
    }

    // Queries another lookup and folds its result into the current vehicle; null when that lookup fails.
    fun mergeFrom(
        externalDecoder: PlateLookup?,
        plateNumber: String,
        currentVehicle: Vehicle?
    ): Vehicle? {
        // parsePlate never reaches this, because each of its calls sits behind a ?.let on a
        // non-null lookup.
        if (externalDecoder == null) {
            return currentVehicle
        }
        try {
            // The other lookup is given no country code.
            var extraVehicle = externalDecoder.parsePlate(plateNumber, null)
            // With no current vehicle, the other lookup's vehicle is returned as it is.
            if (currentVehicle != null) {
                val externDesc = extraVehicle.description
                val currentDesc = currentVehicle.description
                // "autre" is matched in any case. For example "PEUGEOT AUTRE" with "208 ACTIVE"
                // from the other lookup becomes "PEUGEOT 208 ACTIVE".
                if (currentDesc != null && currentDesc.contains("autre", true) && externDesc != null && externDesc.isNotBlank()) {
                    currentVehicle.description = currentVehicle.description?.replace("autre", extraVehicle.description ?: "", true)
                }
                // A longer description from the other lookup clears the current one, so
                // additionalInfo can take the richer text; equal lengths keep the current text.
                if ((extraVehicle.description?.length ?: 0) > (currentVehicle.description?.length ?: 0)) {
                    currentVehicle.description = null
                }
                currentVehicle.additionalInfo(extraVehicle)
                // The current vehicle object, now holding the merged data, is what is returned.
                extraVehicle = currentVehicle
            }
            return extraVehicle
        } catch (exc: VehicleNotFound) {
        } catch (exc: ConnectException) {
        }
        // Reached only after VehicleNotFound or ConnectException; any other exception propagates
        // to parsePlate.
        return null
    }

    override fun toVehicle(json: Map<*, *>, plateNumber: String): Vehicle? {
        val model = json["modele"] as? String
        val co2 = json["rejets_co"] as? String
        val engineCode = JsonUtils.clean(json["code_moteur"] as? String)
        val firstRegistration = JsonUtils.clean(json["mis_en_circulation_le"] as? String)
        val fiscalPower = json["puissance_fiscale"] as? String
        val engineType = JsonUtils.clean(json["type_de_moteur"] as? String)
        val brand = json["marque"] as? String ?: ""
        var type = json["type"] as? String ?: ""
        val vin = json["e_vin"] as? String
        val vehWeight = json["poids_vide"] as? String
        val gearbox = json["boite_vit"] as? String
        val gearCount = json["nb_vitesses"] as? String
        var vehTransmission = ""
        // A blank gearbox or "INCONNU" is ignored, and so is a blank or "0" gear count. Gearbox
        // "MANUELLE" with count "5" gives "Manual / 5", and a count alone gives "5".
        if (gearbox != null && gearbox.isNotBlank() && gearbox != "INCONNU") {
            vehTransmission = StringBuilder(vehTransmission).append(translateGearbox(gearbox)).toString()
        }
        if (gearCount != null && gearCount.isNotBlank() && gearCount != "0") {
            if (vehTransmission != "") {
                vehTransmission = vehTransmission + " / "
            }
            vehTransmission = vehTransmission + gearCount
        }

        // Everything from the first "(" on is cut, keeping the space before it, so "1.6 HDI (90)"
        // gives "1.6 HDI ".
        val typeCleaned = if (type.indexOf("(") != -1) {
            type.substring(0, type.indexOf("("))
        } else {
            type
        }
        val modelCleaned = if (model != null) {
            if (model.indexOf("(") != -1) {
                model.substring(0, model.indexOf("("))
            } else {
                model
            }
        } else {
            ""
        }

        // Only the ends are trimmed, so an empty model leaves two spaces between brand and type.
        val description = "$brand $modelCleaned $typeCleaned".trim()
        // The plate number, trimmed, is stored in the plate field.
        val plate = plateNumber.trim()
        val weight = vehWeight?.trim()
        val transmission = JsonUtils.clean(vehTransmission.trim())
        // Empty and "0" count as absent: "7" gives "7 cv", "0" gives null; CO2 uses the same rule
        // with " g/km".
        val fiscalPowerStr = if (fiscalPower != null && fiscalPower.isNotEmpty() && fiscalPower != "0") {
            fiscalPower + " cv"
        } else {
            null
        }
        val co2Str = if (co2 != null && co2.isNotEmpty() && co2 != "0") {
            co2 + " g/km"
        } else {
            null
        }

        var modelName = model ?: ""
        val indexOfParenthesis = modelName.indexOf("(")
        if (indexOfParenthesis != -1) {
            modelName = modelName.substring(0, indexOfParenthesis)
        }
        // The image query is the brand and the model without its bracketed part.
        val imageQuery = "$brand $modelName".trim()
        return Vehicle(
            description,
            plate,
            vin = vin,
            motor = engineCode,
            circulationDate = firstRegistration,
            powerFiscal = fiscalPowerStr,
            co2 = co2Str,
            gearbox = transmission,
            fuelType = engineType,
            country = "fr",
            curbWeight = weight,
            imageUrlRegCheckVehicle = imageQuery
        ).also {
            it.throwExceptionIfVehicleEmpty()
        }
    }
}
