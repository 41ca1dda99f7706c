package app.vehicle.lookup.secondary

import app.ui2.Base64PassphraseKey
import com.talrinor.auto.plate.number.model.Brand
import net.jalvovia.HttpRequester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testnet.TestNetwork
import java.io.IOException
import java.io.UncheckedIOException
import java.net.ConnectException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [testnet.ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class SpainLookupTest {
    private val aes = Base64PassphraseKey("AKDW2BDG5KyRRPaaKJDeo8MOVpqDwgFgKvBE15=")
    private val http = HttpRequester()
    private lateinit var signed: SpainVehicleParser
    private lateinit var spain: CompositePlateRepository

    /** Builds Spain as the app does. */
    @Before fun build() {
        signed = SpainVehicleParser(aes, http)
        // Spain is the signed main lookup, then the plate parser and the secondary repository; its
        // delegate is the environment-label page.
        spain = CompositePlateRepository(aes, http, signed, SpainPlateParser(aes, http), SecondaryPlateRepository(aes, http))
    }

    /** One answer for every reader: each JSON lookup takes its own keys, the environment page its result block. */
    private fun answer(mainKnows: Boolean, dateKnown: Boolean) = TestNetwork.respond {
        // mainKnows adds version and power; dateKnown adds a yyyyMMdd registration date, which the
        // lookup rewrites as dd/MM/yyyy.
        val main = if (mainKnows) "\"version\":\"Seat Ibiza 1.6 TDI (105) | 5p\",\"cv\":105," else ""
        val date = if (dateKnown) "\"vehicleRegistration\":\"20190315\"," else ""
        TestNetwork.Response(200, "{$main$date\"brand\":\"SEAT\",\"model\":\"IBIZA\",\"fuelKind\":\"GAZOLE\",\"mes\":\"03\",\"ano\":\"2015\"," +
            "\"page\":\"<div class='mensajeResultadoConImagen'><p>Etiqueta Ambiental C</p></div>\"}")
    }

    /**
     * The pattern is minute, day, year, month, hour in GMT; 14:07 GMT on 15 March 2019 gives
     * "071520190314". It is computed before and after the call because the minute can change
     * during it.
     */
    private fun sign(plate: String) = MessageDigest.getInstance("MD5").digest((plate + signed.hashKey +
        SimpleDateFormat("mmddyyyyMMHH").apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())).toByteArray())
        .joinToString("") { "%02x".format(it) }

    @Test
    fun mainLookupMergedWithSignedApiAndEnvironmentLabel() {
        answer(mainKnows = true, dateKnown = true)
        val before = sign("1234BCD")
        // The surrounding spaces are trimmed from the plate.
        val v = spain.parsePlate(" 1234BCD ", null)
        val after = sign("1234BCD")
        // " | 5p" is cut from the description, and "(105)" from the image key as well.
        assertEquals(listOf("Seat Ibiza 1.6 TDI (105)", "105 cv", "Seat Ibiza 1.6 TDI", "1234BCD"),
            listOf(v.description, v.powerCH, v.imageUrlRegCheckVehicle, v.plate))
        assertEquals(listOf("15/03/2019", "Diesel", "environment_classification_c", "es"),
            listOf(v.circulationDate, v.fuelType, v.environmentClass, v.country))
        assertEquals(Brand.SEAT, v.brand)
        assertNull(v.errorMessages)
        // The month/year lookup is skipped: a date is already known.
        assertEquals(3, TestNetwork.requests.size)
        // The signed API's signature is MD5(plate + key + GMT time), sent next to the key.
        assertTrue(TestNetwork.requests.any { it.headers[signed.signatureHeaderName] in setOf(before, after) && it.headers[signed.keyHeaderName] == signed.hashKey })
    }

    @Test
    fun unknownToMainLookupFilledByFallbacksWithMonthYearDate() {
        answer(mainKnows = false, dateKnown = false)
        val v = spain.parsePlate("1234BCD", null)
        // The main lookup's VehicleNotFound stays in errorMessages even though the fallbacks
        // filled in the vehicle.
        assertEquals(listOf("SEAT IBIZA", "03/2015", "environment_classification_c", "VehicleNotFound"),
            listOf(v.description, v.circulationDate, v.environmentClass, v.errorMessages))
        // The fourth request is the month/year lookup, made because no date was known.
        assertEquals(4, TestNetwork.requests.size)
        // A classic plate with a one-letter province gets its month and year too.
        assertEquals("03/2015", spain.parsePlate("M-1234-AB", null).circulationDate)
    }

    @Test
    fun deactivatedEnvironmentLookupFailsAloneAndNetworkLossEverywhereIsConnectException() {
        // After deactivate() the environment page is never requested.
        spain.delegate!!.deactivate()
        answer(mainKnows = true, dateKnown = true)
        val v = spain.parsePlate("1234BCD", null)
        assertEquals(listOf("Seat Ibiza 1.6 TDI (105)", "15/03/2019", null, "VehicleNotFound: null"),
            listOf(v.description, v.circulationDate, v.environmentClass, v.errorMessages))
        // Two requests: no environment page, and no month/year lookup because a date is known.
        assertEquals(2, TestNetwork.requests.size)

        // An I/O failure in every lookup surfaces as ConnectException.
        TestNetwork.respond { throw UncheckedIOException(IOException()) }
        assertThrows(ConnectException::class.java) { spain.parsePlate("1234BCD", null) }
    }
}
