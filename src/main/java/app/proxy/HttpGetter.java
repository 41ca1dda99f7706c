package app.proxy;

import kotlin.jvm.internal.Intrinsics;

import java.net.ConnectException;
import java.util.List;
import java.util.Map;

public interface HttpGetter {

    String get(String url, HttpRequest request) throws ConnectException;

    String post(String url, HttpRequest request) throws ConnectException;

    String put(String url, HttpRequest request) throws ConnectException;

    String send(String url, String method, HttpRequest request) throws ConnectException;

    Map<String, List<String>> fetchHeaders(String url, HttpRequest request) throws ConnectException;

    /**
     * Value object whose equals and hashCode cover all five fields. A null field equals only null,
     * and two requests built from the same values compare equal.
     */
    final class HttpRequest {

        public final String body;
        /**
         * The HTTP proxy endpoint to use for the HTTP request.
         */
        public final ProxyEndpoint httpProxy;
        public final String referer;
        public final Map<String, String> extraHeaders;
        public final int timeout;

        public HttpRequest(String body, ProxyEndpoint httpProxy, String referer, Map<String, String> extraHeaders, int timeout) {
            this.body = body;
            this.httpProxy = httpProxy;
            this.referer = referer;
            this.extraHeaders = extraHeaders;
            this.timeout = timeout;
        }

        public final Map<String, String> getExtraHeaders() {
            return extraHeaders;
        }

        public final ProxyEndpoint getHttpProxy() {
            return httpProxy;
        }

        public final String getReferer() {
            return referer;
        }

        public final int getTimeout() {
            return timeout;
        }

        // Each set bit of defaultsMask replaces the matching argument by its default value.
        public HttpRequest(String body, ProxyEndpoint httpProxy, String referer, Map extraHeaders, int timeout, int defaultsMask) {
            this.body = (defaultsMask & 1) != 0 ? null : body;
            this.httpProxy = (defaultsMask & 2) != 0 ? null : httpProxy;
            this.referer = (defaultsMask & 4) != 0 ? null : referer;
            this.extraHeaders = (defaultsMask & 8) != 0 ? null : extraHeaders;
            // Bit 0x10 restores the 30000 timeout, and the other four bits restore null. For
            // example, mask 1 clears only body and keeps the proxy, referer, headers and timeout
            // it was given.
            this.timeout = (defaultsMask & 0x10) != 0 ? 30000 : timeout;
        }

        /**
         * Default request: every field is null and the timeout is 30000.
         */
        public HttpRequest() {
            this(null, null, null, null, 30000);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof HttpRequest)) return false;
            HttpRequest castOther = (HttpRequest)other;
            return Intrinsics.areEqual(this.body, castOther.body)
                    && Intrinsics.areEqual(this.httpProxy, castOther.httpProxy)
                    && Intrinsics.areEqual(this.referer, castOther.referer)
                    && Intrinsics.areEqual(this.extraHeaders, castOther.extraHeaders)
                    && this.timeout == castOther.timeout;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Prints as HttpQueryOptions(body=null, httpProxy=null, referer=null,
            // extraHeaders=null, timeout=30000) for the default request.
            sb.append("HttpQueryOptions(");
            sb.append("body=").append(this.body).append(", ");
            sb.append("httpProxy=").append(this.httpProxy).append(", ");
            sb.append("referer=").append(this.referer).append(", ");
            sb.append("extraHeaders=").append(this.extraHeaders).append(", ");
            sb.append("timeout=").append(this.timeout);
            sb.append(")");
            return sb.toString();
        }

        @Override
        public int hashCode() {
            int result = this.body != null ? this.body.hashCode() : 0;
            result = result * 31 + (this.httpProxy != null ? this.httpProxy.hashCode() : 0);
            result = result * 31 + (this.referer != null ? this.referer.hashCode() : 0);
            result = result * 31 + (this.extraHeaders != null ? this.extraHeaders.hashCode() : 0);
            // Int overflow here only wraps the hash value and never throws.
            result = result * 31 + this.timeout;
            return result;
        }

    }

}
