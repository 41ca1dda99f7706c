package testnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;

/**
 * Test-only network: answers the program's http/https URLConnection requests from a responder
 * function instead of the real services. The JVM takes one URLStreamHandlerFactory, so install()
 * sets it once; each test then registers its responder with respond().
 */
public final class TestNetwork {

    public static final class Request {
        public final String method;
        public final String url;
        public final Map<String, List<String>> headers;
        public final String body;

        public Request(String method, String url, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
        }
    }

    public static final class Response {
        public final int code;
        public final String body;
        public final Map<String, String> headers;

        public Response(int code, String body, Map<String, String> headers) {
            this.code = code;
            this.body = body;
            this.headers = headers;
        }

        public Response(int code, String body) {
            this(code, body, Collections.<String, String>emptyMap());
        }
    }

    private static boolean installed;
    private static volatile Function<Request, Response> responder = r -> new Response(404, "");

    private TestNetwork() {
    }

    public static synchronized void install() {
        if (!installed) {
            URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) {
                    return new Connection(u);
                }
            } : null);
            installed = true;
        }
    }

    public static void respond(Function<Request, Response> f) {
        responder = f;
    }

    /** The registered responder's answer, for transports that bypass URLConnection. */
    public static Response answer(Request request) {
        return responder.apply(request);
    }

    private static final class Connection extends HttpsURLConnection {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private Response response;

        Connection(URL url) {
            super(url);
        }

        private Response exchange() {
            if (response == null) {
                Request request = new Request(method, url.toString(), getRequestProperties(),
                        out.toString(StandardCharsets.UTF_8));
                connected = true;
                response = answer(request);
            }
            return response;
        }

        @Override public void connect() { }
        @Override public void disconnect() { }
        @Override public boolean usingProxy() { return false; }
        @Override public OutputStream getOutputStream() { return out; }
        @Override public int getResponseCode() { return exchange().code; }

        @Override
        public InputStream getInputStream() throws FileNotFoundException {
            if (exchange().code >= 400) {
                throw new FileNotFoundException(url.toString());
            }
            return new ByteArrayInputStream(response.body.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public InputStream getErrorStream() {
            return exchange().code >= 400 ? new ByteArrayInputStream(response.body.getBytes(StandardCharsets.UTF_8)) : null;
        }

        @Override
        public String getHeaderField(String name) {
            for (Map.Entry<String, String> e : exchange().headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        @Override public String getCipherSuite() { return null; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return null; }
    }
}
