// Stand-in for the four servers the code talks to (not available here): one HTTPS server on port 443 of the address
// that "ads.example" resolves to (stubs/hosts, passed as -Djdk.net.hosts.file), showing the certificate that keytool
// makes during the build (-Dstubs.keyStore, -Dstubs.password); each request goes to the server named by its Host header.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    public static final EventServer backOffice = new EventServer("/Event.php", "/HandleEvent.php");
    public static final EventServer profiling = new EventServer("/ProfilingEvent.php", null);
    public static final ValidationServer validation = new ValidationServer();
    public static final AdServer ads = new AdServer();

    // Robolectric loads this class once per sandbox: the JVM keeps one server, which answers through the copy started last
    private static final String HANDLER_PROPERTY = "stubs.servers.handler";

    private StubServers() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        AtomicReference<HttpHandler> current = (AtomicReference<HttpHandler>) System.getProperties().get(HANDLER_PROPERTY);
        if (current == null) {
            try {
                current = new AtomicReference<>();
                char[] password = System.getProperty("stubs.password").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("stubs.keyStore"))) {
                    keyStore.load(in, password);
                }
                // the JDK's own TLS, whatever providers Robolectric adds
                KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                keys.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
                ssl.init(keys.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("ads.example"), 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                AtomicReference<HttpHandler> handler = current;
                server.createContext("/", exchange -> handler.get().handle(exchange));
                server.start();
                System.getProperties().put(HANDLER_PROPERTY, current);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the stand-in servers (run with the surefire argLine of pom.xml): " + e, e);
            }
        }
        current.set(StubServers::dispatch);
    }

    public static void reset() {
        backOffice.reset();
        profiling.reset();
        validation.reset();
        ads.reset();
    }

    // Not closed when a server throws: the HttpServer then drops the connection (AdServer's cut download relies on it).
    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            switch (host) {
                case "events.example":
                    backOffice.handle(exchange);
                    break;
                case "profiling-events.example":
                    profiling.handle(exchange);
                    break;
                case "api.example":
                    validation.handle(exchange);
                    break;
                case "ads.example":
                    ads.handle(exchange);
                    break;
                default:
                    send(exchange, 404, "Unknown host " + host);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
        exchange.close();
    }

    // helpers of the four servers ------------------------------------------------------------------------------------

    /**
     * The recorded items that match, once count of them came or timeoutMs passed. Robolectric fakes
     * System.currentTimeMillis/nanoTime in test code, so the wait is timed by Condition.awaitNanos.
     */
    static <T> List<T> await(ReentrantLock lock, Condition changed, List<T> recorded, Predicate<T> match, int count, long timeoutMs) {
        long nanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        lock.lock();
        try {
            while (true) {
                List<T> found = new ArrayList<>();
                for (T item : recorded) {
                    if (match.test(item)) {
                        found.add(item);
                    }
                }
                if (found.size() >= count || nanos <= 0) {
                    return found;
                }
                nanos = changed.awaitNanos(nanos);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ArrayList<>();
        } finally {
            lock.unlock();
        }
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** name -> URL-decoded value of a form or query "a=1&b=2" (as PHP reads $_POST / $_GET). */
    static Map<String, String> parseForm(String form) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    /** The clients' getMD5 / Hash.hashMD5: lower-case hex of the MD5 of text.getBytes(). */
    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return hex.toString();
        } catch (Exception e) {
            return "NoSuchAlgorithm";
        }
    }
}
