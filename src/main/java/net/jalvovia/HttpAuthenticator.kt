package net.jalvovia

import app.proxy.ProxyEndpoint
import java.net.Authenticator
import java.net.PasswordAuthentication

/**
 * Every authentication challenge is answered with the proxy endpoint's username and password,
 * whichever host asks.
 */
class HttpAuthenticator(private val config: ProxyEndpoint) : Authenticator() {
    override fun getPasswordAuthentication(): PasswordAuthentication {
        return PasswordAuthentication(
            config.username,
            config.password.toCharArray()
        )
    }
}
