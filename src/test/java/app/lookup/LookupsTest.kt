package app.lookup

import app.lookup.json.JsonVehicleLookup
import app.lookup.norway.NorwayVehicleLookup
import app.lookup.scrape.ScrapedVehicleLookup
import app.lookup.sweden.SwedenVehicleLookup
import app.plate.parser.PlateLookup
import app.ui2.Base64PassphraseKey
import app.vehicle.lookup.RdwVehicleLookup
import app.vehicle.lookup.primary.PrimaryPlateRepository
import com.talrinor.auto.plate.number.model.VehicleNotFound
import net.jalvovia.HttpRequester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import plate.lookup.pt.PtVehicleLookup
import plate.lookup.us.UsVehicleLookup
import testnet.TestNetwork
import testnet.TestNetwork.Response
import java.io.IOException
import java.io.UncheckedIOException
import java.net.ConnectException

/** Each lookup as the app builds it, answered by the test network from the plate in its request. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [testnet.ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class LookupsTest {
    /**
     * A getter, so every lookup gets its own key instance.
     */
    private val key get() = Base64PassphraseKey("AKDW2BDG5KyRRPaaKJDeo8MOVpqDwgFgKvBE15=")

    /** Answers [page] when the request (address or body) names [plate], else 400 (not found). */
    private fun answer(plate: String, page: (TestNetwork.Request) -> String) = TestNetwork.respond { req ->
        if (req.url.contains(plate) || req.body?.contains(plate) == true) Response(200, page(req)) else Response(400, "")
    }

    /**
     * One table row per pair, with the label inside a [tag] cell; [wrap] nests the value in
     * further markup.
     */
    private fun rows(tag: String, vararg cells: Pair<String, String>, wrap: (String) -> String = { it }) =
        "<html><body><table>" + cells.joinToString("") { "<tr><td><$tag>${it.first}</$tag></td><td>${wrap(it.second)}</td></tr>" } + "</table></body></html>"

    @Test
    fun irelandReadsTheVehicleObject() {
        answer("191D12345") { """{"vehicle":{"details":"Ford Focus","colour":"Blue","engineCC":"1600","year":"2019","imported":1,"transmission":"Manual"}}""" }
        val v = JsonVehicleLookup(key, HttpRequester()).parsePlate(" 191D12345 ", null)
        // The plate is trimmed; "1600" gains "cc", and imported = 1 becomes a sentence.
        assertEquals(listOf("Ford Focus", "191D12345", "Blue", "1600cc", "2019", "This car has been imported", "Manual", "ie"),
            listOf(v.description, v.plate, v.color, v.motor, v.circulationDate, v.extraInformation, v.gearbox, v.country))
        assertEquals("POST", TestNetwork.requests[0].method)
        TestNetwork.respond { Response(200, "{}") }
        assertThrows(VehicleNotFound::class.java) { JsonVehicleLookup(key, HttpRequester()).parsePlate("191D12345", null) }
    }

    @Test
    fun britainReadsTheLabelledRows() {
        answer("AB12CDE") { rows("label", "Manufacturer" to "FORD", "Model" to "FOCUS", "Colour" to "BLUE", "Road Tax Status" to "Taxed",
            "Exported" to "Yes", "Registered Near" to "Leeds") { "<span>$it</span>" } }
        val v = ScrapedVehicleLookup(key, HttpRequester()).parsePlate("AB12CDE", null)
        assertEquals(listOf("FORD FOCUS", "BLUE", "Road Tax: Taxed", "This car has been exported", "Leeds", "gb"),
            listOf(v.description, v.color, v.tax, v.extraInformation, v.region, v.country))
    }

    @Test
    fun netherlandsReadsTheFieldDivs() {
        answer("12ABC3") { "<html><body><div id=\"Merk\">VOLKSWAGEN</div><div id=\"Handelsbenaming\">GOLF</div>" +
            "<div id=\"Kleur\">GRIJS</div><div id=\"EersteToelatingsdatum\">01-02-2015</div><div id=\"Gestolen\">Ja</div><div id=\"WAVerzekerd\">Nee</div></body></html>" }
        val v = RdwVehicleLookup(key, HttpRequester()).parsePlate("12ABC3", null)
        // The joined description keeps a trailing space; dashes in the date become slashes; "Ja"
        // for stolen becomes a warning ending in <br>; "Nee" sets insurance to "false" with a
        // sentence.
        assertEquals(listOf("VOLKSWAGEN GOLF ", "GRIJS", "01/02/2015", "WARNING: This car is declared as stolen !!!<br>", "nl", "false", "This car is not insured"),
            listOf(v.description, v.color, v.circulationDate, v.extraInformation, v.country, v.insurance, v.insuranceDate))
    }

    @Test
    fun denmarkNorwaySwedenGetTheTableWithoutBodyAndReportAnEmptyOneAsNotFound() {
        for ((lookup, code) in listOf(PrimaryPlateRepository(key, HttpRequester()) to "dk",
                NorwayVehicleLookup(key, HttpRequester()) to "no", SwedenVehicleLookup(key, HttpRequester()) to "se")) {
            answer("XY12345") { rows("strong", "Brand" to "VOLVO", "Model" to "V70", "Total weight" to "2000") }
            val v = lookup.parsePlate("XY12345", null)
            // The weight gains " kg" and each lookup sets its own country code.
            assertEquals(listOf("VOLVO V70", "2000 kg", code), listOf(v.description, v.totalWeight, v.country))
            assertEquals("GET", TestNetwork.requests[0].method)
            assertNull(TestNetwork.requests[0].body)
            // A table with no rows must be reported as not found.
            answer("XY12345") { "<html><body><table></table></body></html>" }
            assertThrows(VehicleNotFound::class.java) { lookup.parsePlate("XY12345", null) }
        }
    }

    @Test
    fun usaReadsTheJsonAndLabelsTheState() {
        answer("7ABC123") { """{"vin":"1HGCM82633A004352","make":"Honda","model":"Accord","registrationYear":"2003","engine":"2.4L"}""" }
        val v = UsVehicleLookup(key, HttpRequester()).parsePlate("7ABC123", "CA")
        // The state code is expanded and appended in brackets to the plate.
        assertEquals(listOf("Honda Accord", "7ABC123 ( California )", "1HGCM82633A004352", "2.4L", "2003", "us"),
            listOf(v.description, v.plate, v.vin, v.motor, v.circulationDate, v.country))
    }

    @Test
    fun baseReportsNotFoundAndConnectionFailure() {
        val lookup: PlateLookup = UsVehicleLookup(key, HttpRequester())
        answer("7ABC123") { "{}" }
        assertThrows(VehicleNotFound::class.java) { lookup.parsePlate("7ABC123", "CA") }
        // An empty answer, a 400 for another plate and a missing state all end as not found.
        assertThrows(VehicleNotFound::class.java) { lookup.parsePlate("OTHER1", "CA") }
        assertThrows(VehicleNotFound::class.java) { lookup.parsePlate("7ABC123", null) }
        TestNetwork.respond { throw UncheckedIOException(IOException()) }
        // An I/O failure surfaces as ConnectException, not as not found.
        assertThrows(ConnectException::class.java) { lookup.parsePlate("7ABC123", "CA") }
    }

    @Test
    fun portugalPostsThenReadsThePageAndRetriesOnceAfterAFailure() {
        var failed = false
        // Only the very first request fails; the POST is then repeated once before the page GET.
        answer("AA12BB") { req ->
            if (!failed) { failed = true; throw UncheckedIOException(IOException()) }
            if (req.method == "POST") """{"url":"http://pt.test/page/AA12BB"}"""
            else "<html><body><div class=\"popup_list\"><div class=\"title\">Renault Clio</div><ul><li><b>Cilindrada (cc):</b> 1461</li>" +
                "<li><b>Potência:</b> 90</li></ul></div><div class=\"car-image-popup\"><img src=\"http://pt.test/clio.jpg\"/></div></body></html>"
        }
        val v = PtVehicleLookup(key, HttpRequester()).parsePlate("AA12BB", null)
        // Engine size gains " cc" and power gains " cv".
        assertEquals(listOf("Renault Clio", "AA12BB", "1461 cc", "90 cv", "http://pt.test/clio.jpg", "pt"),
            listOf(v.description, v.plate, v.motor, v.powerCH, v.imageUrl, v.country))
        assertEquals(listOf("POST", "POST", "GET"), TestNetwork.requests.map { it.method })
    }
}
