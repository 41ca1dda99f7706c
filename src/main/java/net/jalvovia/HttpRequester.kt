/*
 * Implements HttpGetter on top of HttpURLConnection. get, post and put all delegate to send, while
 * fetchHeaders repeats the same setup for a GET but returns response headers instead of the body.
 * Each call opens a connection, through an authenticated HTTP proxy when the request carries one.
 * It then installs a new TLS socket factory for HTTPS, sets the method, headers, timeouts and
 * optional body, and maps the status. A 200 succeeds, 400 or 422 throws VehicleNotFound, and any
 * other status throws ConnectException. The connection is disconnected in finally on every path.
 */
package net.jalvovia

import android.util.Base64
import app.proxy.AppInfo
import app.proxy.HttpGetter
import app.proxy.HttpGetter.HttpRequest
import app.proxy.ProxyEndpoint
import com.talrinor.auto.plate.number.model.VehicleNotFound
import org.apache.commons.io.IOUtils
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

class HttpRequester : HttpGetter {

    @Throws(ConnectException::class)
    override fun get(url: String, request: HttpRequest?): String = send(url, "GET", request)

    @Throws(ConnectException::class)
    override fun fetchHeaders(url: String, request: HttpRequest?): Map<String, List<String>> {
        var conn: HttpURLConnection? = null
        return try {
            // Throws when the URL opens a connection that is not an HttpURLConnection, such as a
            // non-HTTP scheme. A malformed URL throws MalformedURLException, which is an
            // IOException, so the catch below rewraps it.
            conn = openConnection(request?.httpProxy, url) ?: throw ConnectException("url is not a valid http url")

            if (conn is HttpsURLConnection) {
                // Passing null key and trust managers makes the context use the platform's default
                // ones.
                val sslContext = SSLContext.getInstance("TLS").apply {
                    init(null, null, SecureRandom())
                }
                conn.sslSocketFactory = sslContext.socketFactory
            }

            conn.requestMethod = "GET"

            conn.applyHeaders(request?.referer, request?.extraHeaders)

            conn.setTimeouts(request?.timeout ?: DEFAULT_TIMEOUT)

            // The body has to be written before responseCode is read, because reading responseCode
            // sends the request.
            conn.writeBody(request?.body)

            val code: Int = conn.responseCode
            if (code == 200) {
            } else if (code == 400 || code == 422) {
                throw VehicleNotFound()
            } else {
                throw ConnectException("Http response: ${conn.responseCode}: ")
            }
            // HttpURLConnection reports the status line under a null key. Dropping it leaves only
            // named headers, each mapped to all of its values.
            conn.headerFields.mapNotNull { entry ->
                if (entry.key == null) {
                    null
                } else {
                    entry.key to entry.value
                }
            }.toMap()
        } catch (e: IOException) {
            // every I/O failure is reported as a ConnectException
            throw ConnectException(e.message)
        } finally {
            // conn is still null when openConnection threw, so the safe call skips disconnecting
            // in that case.
            conn?.disconnect()
        }
    }

    @Throws(ConnectException::class)
    override fun post(url: String, request: HttpRequest?): String =
        send(url, "POST", request)

    @Throws(ConnectException::class)
    override fun put(url: String, request: HttpRequest?): String =
        send(url, "PUT", request)

    @Throws(ConnectException::class)
    override fun send(url: String, method: String, request: HttpRequest?): String {
        var conn: HttpURLConnection? = null
        try {
            conn = openConnection(request?.httpProxy, url)
                ?: throw ConnectException("url is not a valid http url")

            if (conn is HttpsURLConnection) {
                val sslContext = SSLContext.getInstance("TLS").apply {
                    init(null, null, SecureRandom())
                }
                conn.sslSocketFactory = sslContext.socketFactory
            }

            conn.requestMethod = method

            conn.applyHeaders(request?.referer, request?.extraHeaders)

            conn.setTimeouts(request?.timeout ?: DEFAULT_TIMEOUT)

            conn.writeBody(request?.body)

            val code: Int = conn.responseCode
            if (code == 200) {
                val responseStream = conn.inputStream
                // The response is decoded with the platform default charset, whatever the response
                // declares, while request bodies are encoded as UTF-8.
                return IOUtils.toString(responseStream, Charset.defaultCharset())
            } else if (code == 400 || code == 422) {
                throw VehicleNotFound()
            } else {
                throw ConnectException("Http response: ${conn.responseCode}: ")
            }
        } catch (e: IOException) {
            // every I/O failure is reported as a ConnectException
            throw ConnectException(e.message)
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * The referer is sent as both referer and Origin. Extra headers are applied afterwards, so a
     * same-named entry replaces them. user-agent is set last, so AppInfo's value always wins.
     */
    private fun HttpURLConnection.applyHeaders(referer: String?, headers: Map<String, String>?) {
        if (referer != null) {
            setRequestProperty("referer", referer)
        }
        if (referer != null) {
            setRequestProperty("Origin", referer)
        }
        headers?.forEach { it ->
            setRequestProperty(it.key, it.value)
        }
        setRequestProperty("user-agent", AppInfo.Companion.userAgent())
    }

    private fun HttpURLConnection.writeBody(body: String?) {
        if (body != null) {
            // doOutput must be set before outputStream is requested, otherwise the connection
            // refuses to open an output stream.
            doOutput = true
            val bytes = body.toByteArray(requestCharset)
            val os = outputStream
            os.write(bytes)
            os.close()
        }
    }

    private fun openConnection(proxy: ProxyEndpoint?, url: String): HttpURLConnection? {
        if (proxy != null) {
            // setDefault replaces the authenticator for the whole process, so the last proxy used
            // answers proxy challenges for every connection.
            java.net.Authenticator.setDefault(HttpAuthenticator(proxy))
            val userPassword = "${proxy.username}:${proxy.password}"
            // NO_WRAP keeps the encoded credentials on a single line, as a header value requires.
            val encodedAuthorization: String = String(Base64.encode(userPassword.toByteArray(), Base64.NO_WRAP))
            val type = java.net.Proxy.Type.HTTP
            val proxyAddress = java.net.InetSocketAddress(proxy.host, proxy.port)
            val httpProxy = java.net.Proxy(type, proxyAddress)
            val conn = URL(url).openConnection(httpProxy) as? HttpURLConnection
            // The credentials are also sent up front in Proxy-Authorization, so the proxy can
            // accept the request without first issuing a challenge.
            conn?.setRequestProperty("Proxy-Authorization", "Basic " + encodedAuthorization)
            return conn
        } else {
            return URL(url).openConnection() as? HttpURLConnection
        }
    }

    /**
     * The same value, in milliseconds, limits both connecting and each read. With DEFAULT_TIMEOUT,
     * each limit is 30 seconds.
     */
    private fun HttpURLConnection.setTimeouts(timeout: Int) {
        connectTimeout = timeout
        readTimeout = timeout
    }

    companion object {
        /**
         * 30 * 1000 = 30000 milliseconds, used when the request is null or gives no timeout.
         */
        private const val DEFAULT_TIMEOUT = 30 * 1000
        private val requestCharset = Charset.forName("UTF-8")
    }

}
