/*
 * Holds one vehicle's lookup results as a mutable record, mostly nullable strings. Its methods
 * merge in a second result, derive missing values and reject a result with nothing useful in it.
 * additionalInfo fills only the gaps, and it drops placeholder values for most of the fields it
 * fills. checkMoto, determineBrand and determineCV return the same instance through apply, so
 * calls can be chained. determineCV removes the power text from description, so any method that
 * reads description after it sees the shorter text.
 */
package com.talrinor.auto.plate.number.model

import java.net.ConnectException
import java.util.Date
import java.util.Locale
import java.util.ResourceBundle

/**
 *
 *  Represent a vehicle for a vehicle preview
 * @property description full description of the vehicle
 * @property brand type of brand mapped from the description
 * @property plate plate number used to search the vehicle
 * @property vin VIN code of the vehicle
 * @property ktype id of the vehicle
 * @property co2 CO2 emission value
 * @property genre type of vehicle (car, moto, scooter...)
 * @property acquisitionDate acquisition date
 * @property circulationDate first circulation date
 * @property country country of origin of the values
 */
data class Vehicle(
    var description: String? = null,
    val plate: String? = null,
    var brand: Brand? = null,
    val vin: String? = null,
    val ktype: String? = null,
    var technicalControl: String? = null,
    var color: String? = null,
    var nbDoors: String? = null,
    var motor: String? = null,
    var circulationDate: String? = null,
    var acquisitionDate: String? = null,
    var powerCH: String? = null,
    var powerFiscal: String? = null,
    var tax: String? = null,
    var co2: String? = null,
    var fuelType: String? = null,
    var genre: VehicleType? = null,
    var body: String? = null,
    var genreText: String? = null,
    val country: String,
    val date: Date = Date(),
    var searchLocation: String? = null,
    var location: Pair<Double, Double>? = null,
    var extraInformation: String? = null,
    var errorMessages: String? = null,
    var imageUrl: String? = null,
    var environmentClass: String? = null,
    var imageUrlRegCheckVehicle: String? = null,
    var curbWeight: String? = null,
    var totalWeight: String? = null,
    var gearbox: String? = null,
    var region: String? = null,
    var insurance: String? = null,
    var insuranceDate: String? = null
) {

    //Replaces placeholder values ("??", "Inc.", "0") with null
    private fun filterUnknownValue(value: String?) =
        if (value == "??" || value == "Inc." || value == "0") null else value

    //Returns true when at least one value is neither null nor blank
    private fun someIsNotNullAndNotBlank(vararg values: String?) =
        values.any { !it.isNullOrBlank() }

    /**
     * Appends tag to imageUrlRegCheckVehicle, or to description when that query is null. With
     * withYear, a 10-character circulationDate adds its last four characters, so "12/05/2018" adds
     * "2018". Each call appends again, so calling it twice repeats the tag.
     */
    private fun tagPhoto(
        tag: String,
        withYear: Boolean
    ) {
        imageUrlRegCheckVehicle =
            imageUrlRegCheckVehicle?.let { "$it $tag" }
                ?: description?.let { "$it $tag" }
        if (withYear) {
            if (!circulationDate.isNullOrBlank()) {
                if (circulationDate?.length == 10) {
                    // year part of the circulation date
                    val date = circulationDate?.substring(6)
                    // If the query is still null here, it stays null.
                    imageUrlRegCheckVehicle =
                        imageUrlRegCheckVehicle?.plus(" $date")
                }
            }
        }
    }

    /**
     * Fill incomplete [Vehicle] properties with properties from the [vehicleOtherInfo] parameter which is supposed to be more complete
     * @param vehicleOtherInfo more complete vehicle object
     */
    fun additionalInfo(vehicleOtherInfo: Vehicle) {
        // Each field is replaced only when it is null or empty here, so values already present
        // always win. Fields passed through filterUnknownValue never take a placeholder. genre,
        // genreText, environmentClass, body, acquisitionDate, brand, technicalControl, nbDoors and
        // tax are copied as they are.
        if (genre == null) {
            genre = vehicleOtherInfo.genre
        }
        if (genreText == null) {
            genreText = vehicleOtherInfo.genreText
        }
        if (motor.isNullOrEmpty()) {
            motor = filterUnknownValue(vehicleOtherInfo.motor)
        }
        if (environmentClass.isNullOrEmpty()) {
            environmentClass = vehicleOtherInfo.environmentClass
        }
        if (fuelType.isNullOrEmpty()) {
            fuelType = filterUnknownValue(vehicleOtherInfo.fuelType)
        }
        if (color.isNullOrEmpty()) {
            color = filterUnknownValue(vehicleOtherInfo.color)
        }
        if (co2.isNullOrEmpty()) {
            co2 = filterUnknownValue(vehicleOtherInfo.co2)
        }
        if (curbWeight.isNullOrEmpty()) {
            curbWeight = filterUnknownValue(vehicleOtherInfo.curbWeight)
        }
        if (totalWeight.isNullOrEmpty()) {
            totalWeight = filterUnknownValue(vehicleOtherInfo.totalWeight)
        }
        if (body.isNullOrEmpty()) {
            body = vehicleOtherInfo.body
        }
        if (gearbox.isNullOrEmpty()) {
            gearbox = filterUnknownValue(vehicleOtherInfo.gearbox)
        }
        if (region.isNullOrEmpty()) {
            region = filterUnknownValue(vehicleOtherInfo.region)
        }
        if (insurance.isNullOrEmpty()) {
            insurance = filterUnknownValue(vehicleOtherInfo.insurance)
        }
        if (insuranceDate.isNullOrEmpty()) {
            insuranceDate = filterUnknownValue(vehicleOtherInfo.insuranceDate)
        }
        if (circulationDate.isNullOrEmpty()) {
            circulationDate = filterUnknownValue(vehicleOtherInfo.circulationDate)
        }
        if (acquisitionDate.isNullOrEmpty()) {
            acquisitionDate = vehicleOtherInfo.acquisitionDate
        }
        if (powerCH.isNullOrEmpty()) {
            powerCH = filterUnknownValue(vehicleOtherInfo.powerCH)
        }
        if (brand == null) {
            brand = vehicleOtherInfo.brand
        }
        if (technicalControl.isNullOrEmpty()) {
            technicalControl = vehicleOtherInfo.technicalControl
        }
        // This check is null-only, so an empty nbDoors is kept rather than filled.
        if (nbDoors == null) {
            nbDoors = vehicleOtherInfo.nbDoors
        }
        if (powerFiscal.isNullOrEmpty()) {
            powerFiscal = filterUnknownValue(vehicleOtherInfo.powerFiscal)
        }
        if (description.isNullOrEmpty()) {
            description = filterUnknownValue(vehicleOtherInfo.description)
        }
        if (tax.isNullOrEmpty()) {
            tax = vehicleOtherInfo.tax
        }
        if (extraInformation.isNullOrEmpty()) {
            extraInformation = filterUnknownValue(vehicleOtherInfo.extraInformation)
        }
        // Error messages add up instead of being replaced: "a" followed by "b" gives "a | b".
        if (vehicleOtherInfo.errorMessages != null) {
            errorMessages = "${errorMessages?.let { "$it | " } ?: ""}${vehicleOtherInfo.errorMessages}"
        }
    }

    /**
     * A moto tag carries the circulation year. A scooter tag uses body when present and has no
     * year. For any other genre the vehicle is left unchanged.
     */
    fun checkMoto() = apply {
        if (genre?.isMoto() == true) {
            tagPhoto("Moto", true)
        } else if (genre?.isScooter() == true) {
            tagPhoto(body ?: "Scooter", false)
        }
    }

    /**
     * Runs the lookup only when no brand is set, so a brand filled by additionalInfo or given at
     * construction is never overwritten.
     */
    fun determineBrand() = apply {
        if (brand == null) {
            // Typed so that Brand.Companion names Brand's static field, not its nested class.
            val brandCompanion: Brand.Companion = Brand.Companion
            brand = brandCompanion.fromVehicle(this)
        }
    }

    /**
     * Runs only when powerCH is null or blank. With description "PEUGEOT 308 1.6 HDI 110 CV", the
     * match " 110 CV" is removed and trimmed away, giving "PEUGEOT 308 1.6 HDI" and powerCH "110
     * cv". Without a match, a blank powerCH becomes null.
     */
    fun determineCV() =
        apply {
            if (powerCH.isNullOrBlank()) {
                var correctCHCV: String? = null
                // A null description becomes the text "null", which cannot match, and only the
                // first match is used.
                val findCV = regexCV.find(description.toString())
                findCV?.let {
                    description = description?.replace(it.groupValues[0], "")?.trim()
                    correctCHCV = "${it.groupValues[1]} cv"
                }
                powerCH = correctCHCV
            }
        }

    /**
     * Description matching ignores case, and electric models are checked before hybrid ones. Only
     * a match runs i18n; when nothing matches, or fuelType is already set, the instance comes back
     * without translation.
     */
    fun determineFuelType(): Vehicle {
        if (fuelType.isNullOrBlank() && description != null) {
            electricModels.forEach {
                if (description?.contains(it, true) == true) {
                    fuelType = "Electrique"
                    return i18n()
                }
            }
            hybridModels.forEach {
                if (description?.contains(it, true) == true) {
                    fuelType = "Hybride"
                    return i18n()
                }
            }
        }
        return this
    }

    /**
     * First removes accents from fuelType. Then every key of the "fuelType" bundle for the default
     * locale is replaced, ignoring case, with its value. Replacements run in the bundle's key
     * order, so a later key can match text an earlier one produced. A missing bundle throws
     * MissingResourceException.
     */
    fun i18n(): Vehicle {
        fuelType = org.apache.commons.lang3.StringUtils.stripAccents(fuelType)
        val resourceBundle = ResourceBundle.getBundle("fuelType", Locale.getDefault())
        resourceBundle.keys.toList().forEach { key ->
            fuelType = fuelType?.replace(key, resourceBundle.getString(key), true)
        }
        return this
    }

    fun throwExceptionIfVehicleEmpty(
        isExceptionTimeOut: Boolean = false,
        isAcceptTypeFilled: Boolean = false
    ) {
        // Throws only when all 22 listed fields are null or blank, genre is null or
        // isAcceptTypeFilled is set, and vin is null or at most three characters long. For
        // example, vin "ABC" still counts as empty. brand, plate, ktype and the image fields are
        // not considered.
        if (!someIsNotNullAndNotBlank(
                description,
                circulationDate,
                color,
                co2,
                nbDoors,
                motor,
                region,
                insurance,
                insuranceDate,
                curbWeight,
                gearbox,
                powerFiscal,
                powerCH,
                environmentClass,
                fuelType,
                extraInformation,
                technicalControl,
                tax,
                acquisitionDate,
                body,
                totalWeight,
                genreText
            )
            && (genre == null || isAcceptTypeFilled)
            && (vin == null || vin.length <= 3)
        ) {
            // The caller picks the exception: ConnectException for a timeout, VehicleNotFound
            // otherwise.
            throw if (isExceptionTimeOut) ConnectException() else VehicleNotFound()
        }
    }

    companion object {
        /**
         * Needs whitespace, digits, whitespace, then uppercase "CV". Group 1 holds the digits.
         */
        private val regexCV = "\\s(\\d+)\\sCV".toRegex()

        /**
         * Lowercase fragments searched within description, ignoring case. A fragment such as
         * "tesla" matches any description that contains it.
         */
        val electricModels = listOf(
            "renault zoe",
            "nissan leaf",
            "hyundai kona electric",
            "jaguar i-pace",
            "kia e-niro",
            "e-tron",
            "tesla",
            "e-soul",
            "e-tense",
            "e-208"
        )
        /**
         * Searched only after no electric fragment has matched.
         */
        val hybridModels = listOf("c-hr")
    }
}
