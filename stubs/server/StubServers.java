/*
 * Stand-in for the outside servers that the app and the SDK call (the shop server and the SDK backend), which
 * can't be had here. stubs/hosts points their host names at this machine; this class listens on 127.0.0.1,
 * port 80 (http) and 443 (https, with the certificate in stubs/stubs.p12), and hands each request to
 * ShopServer or SdkBackend by its Host header. Started by the tests and by the README's start command.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    /** The SDK backend's host names, and the CDN its campaign images come from; every other host is the shop's. */
    static final List<String> SDK_HOSTS = Arrays.asList("api.nimbus.example", "api.sdk-host.example", "api.sdk-backend.example", "cdn.example");

    /** Host and path of each request that came over plain http (port 80), for the tests to see what went unencrypted. */
    public static final Set<String> PLAIN = ConcurrentHashMap.newKeySet();

    private static HttpServer http;
    private static HttpsServer https;

    private StubServers() {
    }

    /**
     * Starts both listeners once. Robolectric loads this class once per sandbox (test configuration), so the
     * listeners are kept JVM-wide in the system properties, and each call routes them to this sandbox's servers.
     */
    public static synchronized void start() throws Exception {
        Object[] running = (Object[]) System.getProperties().get(StubServers.class.getName());
        if (running != null) {
            http = (HttpServer) running[0];
            https = (HttpsServer) running[1];
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.removeContext("/");
                server.createContext("/", StubServers::route);
            }
            return;
        }
        HttpHandler router = StubServers::route;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", router);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        String dir = System.getProperty("stubs.dir", "stubs");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/stubs.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", router);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        System.getProperties().put(StubServers.class.getName(), new Object[]{http, https});
    }

    private static void route(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            if (!(ex instanceof HttpsExchange)) {
                PLAIN.add(host + ex.getRequestURI().getPath());
            }
            if (SDK_HOSTS.contains(host)) {
                SdkBackend.handle(ex);
            } else {
                ShopServer.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The request body as text. */
    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        reply(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
