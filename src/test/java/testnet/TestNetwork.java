package testnet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Test-only network: answers the program's HttpURLConnection requests with what a test's responder
 * builds from the request. The JVM-wide URL handler is installed once; it reaches the current responder
 * through the system properties, so test classes loaded by Robolectric's and JUnit's class loaders share it.
 */
public final class TestNetwork {
    /**
     * System properties are one map for the whole JVM, seen alike by every class loader; a static
     * field would differ per loaded copy of this class.
     */
    private static final String KEY = "testnet.responder";

    public static final class Request {
        public final String method, url, body;
        public final Map<String, String> headers;
        public Request(String method, String url, Map<String, String> headers, String body) {
            this.method = method; this.url = url; this.headers = headers; this.body = body;
        }
    }

    public static final class Response {
        public final int code;
        public final String body;
        /**
         * Insertion order is kept, so headers come back in the order they were set.
         */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public Response(int code, String body) { this.code = code; this.body = body; }
        public Response header(String name, String value) { headers.put(name, value); return this; }
    }

    /** Every request made since the responder was set. */
    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    /** Answers requests with the given function from now on; a thrown IOException is a network failure. */
    @SuppressWarnings("unchecked")
    public static void respond(Function<Request, Response> responder) {
        install();
        requests.clear();
        // Stored as a Function over Object[] of JDK types only, so a copy of this class from
        // another loader can call it without casting to its own Request or Response. In: method,
        // url, headers, body. Out: code, body, headers.
        System.getProperties().put(KEY, (Function<Object[], Object[]>) call -> {
            Request request = new Request((String) call[0], (String) call[1], (Map<String, String>) call[2], (String) call[3]);
            requests.add(request);
            // A RuntimeException thrown here reaches Connection.answer(), which rethrows an
            // IOException cause unwrapped.
            Response response = responder.apply(request);
            return new Object[] {response.code, response.body, response.headers};
        });
    }

    /** The current responder's answer, for transports that bypass URLConnection (OkHttp). */
    @SuppressWarnings("unchecked")
    public static Response answer(Request request) {
        // Throws NullPointerException if no responder is set. Unlike Connection, a wrapped
        // IOException propagates here still wrapped.
        Object[] a = ((Function<Object[], Object[]>) System.getProperties().get(KEY))
            .apply(new Object[] {request.method, request.url, request.headers, request.body});
        Response response = new Response((Integer) a[0], (String) a[1]);
        response.headers.putAll((Map<String, String>) a[2]);
        return response;
    }

    /** Sets the URL handler once per JVM. */
    public static synchronized void install() {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, so the guard also lives in system properties.
        if (System.getProperties().containsKey("testnet.installed")) return;
        System.getProperties().put("testnet.installed", "yes");
        // null for any other protocol leaves it to the JDK's own handler.
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") || protocol.equals("https") ? new URLStreamHandler() {
            @Override protected URLConnection openConnection(URL url) { return new Connection(url); }
            // The proxy is ignored; no real connection is ever opened.
            @Override protected URLConnection openConnection(URL url, Proxy proxy) { return new Connection(url); }
        } : null);
    }

    /**
     * Collects what the program writes and hands the request to the responder only when the
     * response is first read.
     */
    static final class Connection extends HttpURLConnection {
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private Object[] answer;

        Connection(URL url) { super(url); }

        @Override public void setRequestProperty(String key, String value) { headers.put(key, value); }
        /**
         * Replaces rather than appends, so a repeated header keeps only its last value.
         */
        @Override public void addRequestProperty(String key, String value) { headers.put(key, value); }
        @Override public String getRequestProperty(String key) { return headers.get(key); }
        /**
         * Nothing to open; the request is sent lazily by answer().
         */
        @Override public void connect() {}
        @Override public void disconnect() {}
        @Override public boolean usingProxy() { return false; }
        @Override public OutputStream getOutputStream() { return out; }

        @SuppressWarnings("unchecked")
        private Object[] answer() throws IOException {
            // The responder runs once per connection; later reads reuse the cached answer.
            if (answer == null) {
                Function<Object[], Object[]> responder = (Function<Object[], Object[]>) System.getProperties().get(KEY);
                if (responder == null) throw new IOException("no test network responder");
                try {
                    // An empty body goes out as null, so a plain GET carries null.
                    answer = responder.apply(new Object[] {method, url.toString(), headers,
                        out.size() > 0 ? out.toString(StandardCharsets.UTF_8) : null});
                } catch (RuntimeException e) {
                    // Gives the program the IOException it expects from a network failure, not the
                    // unchecked wrapper.
                    if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
                    throw e;
                }
            }
            return answer;
        }

        @Override public int getResponseCode() throws IOException { return (Integer) answer()[0]; }

        @Override public InputStream getInputStream() throws IOException {
            // As with HttpURLConnection, a code of 400 or above throws here, so such a body is
            // never readable; getErrorStream() keeps the base class's null.
            if (getResponseCode() >= 400) throw new IOException("HTTP " + getResponseCode());
            String body = (String) answer()[1];
            return new ByteArrayInputStream(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        }

        @SuppressWarnings("unchecked")
        @Override public String getHeaderField(String name) {
            // Names match exactly as the responder set them; a failed request gives null instead
            // of throwing.
            try { return ((Map<String, String>) answer()[2]).get(name); } catch (IOException e) { return null; }
        }

        @SuppressWarnings("unchecked")
        @Override public Map<String, List<String>> getHeaderFields() {
            // A failed request leaves the map empty.
            Map<String, List<String>> fields = new LinkedHashMap<>();
            try {
                ((Map<String, String>) answer()[2]).forEach((k, v) -> fields.put(k, Collections.singletonList(v)));
            } catch (IOException e) { }
            return fields;
        }
    }
}
