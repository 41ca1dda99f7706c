package net.jalvovia

import app.proxy.ProxyEndpoint
import java.net.Authenticator
import java.net.PasswordAuthentication

/**
 * Only the proxy endpoint's own challenge is answered with its username and password; any other
 * host or a server's challenge gets none.
 */
class HttpAuthenticator(private val config: ProxyEndpoint) : Authenticator() {
    override fun getPasswordAuthentication(): PasswordAuthentication? {
        if (requestorType != RequestorType.PROXY || !requestingHost.equals(config.host, true) || requestingPort != config.port) return null
        return PasswordAuthentication(
            config.username,
            config.password.toCharArray()
        )
    }
}
