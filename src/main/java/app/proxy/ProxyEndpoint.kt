package app.proxy

/**
 * An HTTP proxy that a request can go through, with its Basic credentials.
 */
data class ProxyEndpoint(val username: String, val password: String, val host: String, val port: Int) {

    /**
     * The proxies the lookups retry through. The app ships none, so each pick is null and the
     * retry goes direct; entries added here are used in turn ([nextProxy]) or at random.
     */
    object Defaults {
        @JvmField
        val endpoints = mutableListOf<ProxyEndpoint>()
        /**
         * This is the round-robin index. With 3 entries, nextProxy() gives 0, 1, 2, 0.
         */
        private var next = 0

        /**
         * This is always the first entry, or null when the list is empty.
         */
        @JvmStatic
        fun get(): ProxyEndpoint? = endpoints.firstOrNull()

        @JvmStatic
        fun randomProxy(): ProxyEndpoint? = endpoints.randomOrNull()

        /**
         * It is synchronized so concurrent callers each take a separate turn.
         */
        @JvmStatic
        @Synchronized
        fun nextProxy(): ProxyEndpoint? =
            if (endpoints.isEmpty()) null else endpoints[next++ % endpoints.size]
    }
}
