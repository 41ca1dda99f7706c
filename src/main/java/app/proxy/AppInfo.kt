package app.proxy

import android.os.Build

/**
 * What the app tells the services about itself.
 */
class AppInfo {
    /**
     * Only the release and the model come from the device; the browser version is fixed.
     */
    companion object {
        /** A mobile browser's user agent for this device, as the services expect a browser. */
        fun userAgent(): String =
            "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/83.0.4103.106 Mobile Safari/537.36"
    }
}
