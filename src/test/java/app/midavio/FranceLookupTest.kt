package app.midavio

import app.ui2.Base64PassphraseKey
import app.vin.VinWebDecoder
import com.talrinor.auto.plate.number.model.Brand
import com.talrinor.auto.plate.number.model.Vehicle
import net.jalvovia.HttpRequester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testnet.TestNetwork

/**
 * The shadow takes effect only because app.crypto.aes is listed as instrumented; Robolectric
 * shadows apply to instrumented classes alone.
 */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [testnet.ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class FranceLookupTest {
    /**
     * A getter, so each decoder built by composite() receives its own key instance.
     */
    private val key get() = Base64PassphraseKey("AKDW2BDG5KyRRPaaKJDeo8MOVpqDwgFgKvBE15=")

    // The composite as the app builds it: its own lookup, the ApiData and PowerHp slots, the VIN decoder.
    private fun composite() = CompositeVehicleDecoder(
        key, HttpRequester(), ApiDataVehicleDecoder(key, HttpRequester()), PowerHpVehicleDecoder(key, HttpRequester()),
        null, null, null, VinWebDecoder(key, HttpRequester())
    )

    @Test
    fun compositeMergesSlotAndClassifies() {
        // Every lookup gets the same answer; ApiData finds no data.result in it, so its slot is skipped.
        TestNetwork.respond { req ->
            TestNetwork.Response(200, """{"marque":"RENAULT","modele":"CLIO (2012)","type":"","e_vin":"VF1${req.url.takeLast(7)}",
                "type_de_moteur":"GAZOLE","mis_en_circulation_le":"15/06/2012","boite_vit":"MANUELLE","nb_vitesses":"5",
                "puissance_fiscale":"5","rejets_co":"105","poids_vide":"1090","powerHp":90.7}""")
        }
        // The answer's e_vin is "VF1" plus the request URL's last 7 characters, so asserting
        // "VF1AB123CD" shows the lookup URL ends with the 7-character plate.
        val v = composite().parsePlate("AB123CD", null)
        // The model's "(2012)" suffix is dropped from the description.
        assertEquals("RENAULT CLIO", v.description)
        assertEquals("AB123CD", v.plate)
        assertEquals("VF1AB123CD", v.vin)
        assertEquals("Manual / 5", v.gearbox)
        assertEquals("5 cv", v.powerFiscal)
        assertEquals("105 g/km", v.co2)
        assertEquals("1090", v.curbWeight)
        // powerHp 90.7 becomes "90 cv": the fraction is cut off, not rounded up to 91.
        assertEquals("90 cv", v.powerCH) // from the PowerHp slot
        // "GAZOLE" is reported as "Diesel".
        assertEquals("Diesel", v.fuelType)
        // Diesel first registered 15/06/2012 is on or after 01/01/2011, hence midavio2, as in the
        // boundary table below.
        assertEquals("midavio2", v.environmentClass)
        assertEquals(Brand.RENAULT, v.brand)
    }

    @Test
    fun vinDecoderFillsMissingDescription() {
        // The VIN decoder reads the third and fourth cells as brand and model; the spaces around
        // %s show the values are trimmed.
        val strong = "<td><h3><strong> %s </strong></h3></td>"
        // Only a URL ending in the VIN gets the table; the plate lookup gets a VIN and a date but
        // no brand or model.
        TestNetwork.respond { req ->
            TestNetwork.Response(200, if (req.url.endsWith("VF3XYZ")) "<table><tbody><tr>" +
                listOf("a", "b", "PEUGEOT", "208").joinToString("") { strong.format(it) } + "</tr></tbody></table>"
            else """{"e_vin":"VF3XYZ","mis_en_circulation_le":"01/02/2015"}""")
        }
        val v = composite().parsePlate("AB123CD", null)
        assertEquals("PEUGEOT 208", v.description)
        assertEquals(Brand.PEUGEOT, v.brand)
        assertNotNull(v.extraInformation)
    }

    @Test
    fun critAirClassBoundaries() {
        // Classifies only from fuel type, first circulation date and country.
        fun cls(fuel: String, date: String?) =
            MidaVioClassifier.INSTANCE.determineMidaVio(Vehicle(fuelType = fuel, circulationDate = date, country = "fr")).environmentClass
        // Each pair sits on either side of one cut-off day. A date before 01/01/1997, or one not
        // written dd/MM/yyyy, gives no class.
        listOf(
            // diesel by first circulation date
            Triple("Diesel", "01/01/2011", "midavio2"), Triple("Diesel", "31/12/2010", "midavio3"),
            Triple("Diesel", "01/01/2006", "midavio3"), Triple("Diesel", "31/12/2005", "midavio4"),
            Triple("Diesel", "01/01/2001", "midavio4"), Triple("Diesel", "31/12/2000", "midavio5"),
            Triple("Diesel", "01/01/1997", "midavio5"), Triple("Diesel", "31/12/1996", null),
            Triple("Diesel", "2012-01-01", null),
            // petrol by first circulation date
            Triple("Essence", "01/01/2011", "midavio1"), Triple("Essence", "31/12/2010", "midavio2"),
            Triple("Essence", "01/01/2006", "midavio2"), Triple("Essence", "31/12/2005", "midavio3"),
            Triple("Essence", "01/01/1997", "midavio3"), Triple("Essence", "31/12/1996", null),
            // electric and hybrid, whatever the date
            Triple("Électrique", null, "midavio0"), Triple("Hybride", "01/01/1990", "midavio1"),
        ).forEach { (fuel, date, expected) -> assertEquals("$fuel $date", expected, cls(fuel, date)) }
        // A country other than "fr" is rejected outright rather than left unclassified.
        assertThrows(IllegalArgumentException::class.java) {
            MidaVioClassifier.INSTANCE.determineMidaVio(Vehicle(fuelType = "Diesel", country = "be"))
        }
    }
}
