package app.data.lookup.italy

import app.lookup.soap.ContePlateLookup
import app.lookup.soap.SoapPlateLookup
import app.lookup.soap.SoapVehicleLookup
import app.lookup.soap.VehicleSoapLookup
import app.proxy.ProxyEndpoint
import app.ui2.Base64PassphraseKey
import com.talrinor.auto.plate.number.model.VehicleNotFound
import net.jalvovia.HttpRequester
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testnet.TestNetwork
import testnet.TestNetwork.Response
import java.io.IOException
import java.io.UncheckedIOException
import java.net.Authenticator
import java.net.Authenticator.RequestorType.PROXY
import java.net.Authenticator.RequestorType.SERVER
import java.net.ConnectException

// The SOAP fallbacks only read answers matching hidden patterns: here they get blank or failed
// answers, so only their not-found and network-failure paths are exercised.
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [testnet.ShadowAesUtils::class], instrumentedPackages = ["app.crypto.aes"])
class ItalyPlateLookupTest {
    private val plate = "AB123CD"
    private val key = Base64PassphraseKey("AKDW2BDG5KyRRPaaKJDeo8MOVpqDwgFgKvBE15=")
    private val conte by lazy { ContePlateLookup(key, HttpRequester()) }
    private val italy by lazy { PlateLookup(key, HttpRequester(), SoapPlateLookup(key, HttpRequester()),
        SoapVehicleLookup(key, HttpRequester()), VehicleSoapLookup(key, HttpRequester()), conte) }

    private val form = "application/x-www-form-urlencoded"
    /**
     * Thrown by the test network as a connection failure.
     */
    private val fail = UncheckedIOException(IOException())
    private val page = "<html><head><title>Catalogo ricambi auto per Fiat Panda dell'anno 2010, 1.2, Codice motore - 169A4000" +
        "</title></head><body><div class='content-title'><h1>Fiat Panda Benzina da anno 2010, 1.2</h1></div></body></html>"

    // Main search (form POST naming the plate -> JSON url -> catalogue page), Conte (cookie, then JSON), SOAP.
    private fun answer(r: TestNetwork.Request, search: String, conteUp: Boolean = true): Response = when {
        // Main search: the form POST gets the search answer only when its body names the plate,
        // otherwise 400.
        r.headers["Content-Type"] == form ->
            if (r.body.contains(plate)) Response(200, search) else Response(400, "")
        r.url == "https://catalogue.test/$plate" -> Response(200, page)
        // Conte down: every cookie-bearing request fails.
        r.headers.containsKey("Cookie") && !conteUp -> throw fail
        r.headers.containsKey("Cookie") && r.url.contains(plate) ->
            Response(200, """{"DataImmatricolazione":"2010-03-12","DataAcquisto":"2015-06-01"}""")
        // Conte's first call only sets the session cookie that the data request then sends.
        r.headers.containsKey("Cookie") -> Response(200, "").header("Set-Cookie", "s=1; Path=/")
        else -> Response(200, "")
    }

    @Test
    fun compositeMergesMainResultWithConteDates() {
        TestNetwork.respond { answer(it, """{"url":"https://catalogue.test/$plate"}""") }
        // The padded plate must come back trimmed.
        val v = italy.parsePlate(" $plate ", null)
        // The description joins the heading's model and year; motor and fuel come from the
        // heading, and the engine code from the title.
        assertEquals(listOf("Fiat Panda 2010", "1.2", "Benzina", "169A4000", plate, "it"),
            listOf(v.description, v.motor, v.fuelType, v.ktype, v.plate, v.country))
        // Conte's ISO dates are turned into day/month/year, e.g. "2010-03-12" into "12/03/2010".
        assertEquals("12/03/2010" to "01/06/2015", v.circulationDate to v.acquisitionDate)
    }

    @Test
    fun failingFallbackKeepsMainResult() {
        TestNetwork.respond { answer(it, """{"url":"https://catalogue.test/$plate"}""", conteUp = false) }
        val v = italy.parsePlate(plate, null)
        assertEquals("Fiat Panda 2010", v.description)
        assertNull(v.circulationDate)
    }

    @Test
    fun mainFailureEndsInNetworkIssueOrNotFoundUnlessAFallbackFills() {
        // Connection failures: three retries, each through the next default proxy, then networkIssue.
        ProxyEndpoint.Defaults.endpoints.add(ProxyEndpoint("u", "p", "localhost", 8080))
        try {
            TestNetwork.respond { throw fail }
            assertThrows<ConnectException> { italy.parsePlate(plate, null) }
            // The first search goes direct; the three retries each carry proxy credentials.
            assertEquals(listOf(false, true, true, true), searches().map { it.headers.containsKey("Proxy-Authorization") })
            // HTTP Basic credentials built from the endpoint's "u" and "p".
            assertEquals("Basic dTpw", searches().last().headers["Proxy-Authorization"])
            // The proxy's login answers the proxy's challenge alone, not another host's.
            fun ask(host: String, type: Authenticator.RequestorType) = Authenticator.getDefault()
                .requestPasswordAuthenticationInstance(host, null, 8080, "http", "", "basic", null, type)?.userName
            assertEquals(listOf("u", null, null), listOf(ask("localhost", PROXY), ask("other.test", PROXY), ask("localhost", SERVER)))
        } finally {
            // The default proxy list is shared, so it is emptied even when an assertion fails.
            ProxyEndpoint.Defaults.endpoints.clear()
        }
        // A search without a url is not found (no retry); a fallback's data still makes a result.
        TestNetwork.respond { answer(it, "{}") }
        assertEquals("12/03/2010", italy.parsePlate(plate, null).circulationDate)
        // respond starts a fresh request record, so this one search shows that a missing url is
        // not retried.
        assertEquals(1, searches().size)
        TestNetwork.respond { answer(it, "{}", conteUp = false) }
        // With no url and Conte failing, no field is filled, so the plate is not found.
        assertThrows<VehicleNotFound> { italy.parsePlate(plate, null) }
    }

    @Test
    fun conteRefreshesItsCookieOnceOn401() {
        var cookies = 0
        TestNetwork.respond {
            when {
                // Each cookie request gets the next number, so only the refresh gets s=2.
                !it.url.contains(plate) -> Response(200, "").header("Set-Cookie", "s=${++cookies}; Path=/")
                it.headers["Cookie"]!!.contains("s=2") -> Response(200, """{"DataImmatricolazione":"2010-03-12"}""")
                else -> Response(401, "")
            }
        }
        assertEquals("12/03/2010", conte.parsePlate(plate, null).circulationDate)
        // Cookie, refused plate request, new cookie, accepted plate request.
        assertEquals(listOf(false, true, false, true), TestNetwork.requests.map { it.url.contains(plate) })
        // A second 401 after the refresh is a network failure.
        TestNetwork.respond { if (it.url.contains(plate)) Response(401, "") else Response(200, "").header("Set-Cookie", "s=9") }
        assertThrows<ConnectException> { conte.parsePlate(plate, null) }
    }

    private fun searches() = TestNetwork.requests.filter { it.headers["Content-Type"] == form }

    private inline fun <reified T : Throwable> assertThrows(noinline block: () -> Unit) {
        org.junit.Assert.assertThrows(T::class.java) { block() }
    }
}
