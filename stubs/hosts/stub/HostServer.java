// Stands in for the Internet hosts the app names: one local server on 127.0.0.1:80 (http) and :443 (https, key from
// the keystore named by javax.net.ssl.trustStore) that hands each request to the replacement for its Host header.
package stub;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HostServer {

    // Each Robolectric sandbox loads its own copy of this class; the running copy leaves its stopper here so that a
    // copy in another sandbox can free the ports before it binds them.
    private static final String STOPPER = "stub.HostServer.stopper";
    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static final Set<String> down = ConcurrentHashMap.newKeySet();
    private static Runnable stopper;

    public static synchronized void start() throws Exception {
        // Still serving, unless a copy in another sandbox has taken the ports since
        if (stopper != null && stopper == System.getProperties().get(STOPPER)) {
            return;
        }
        Object other = System.getProperties().get(STOPPER);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        put(new AppServer(), "api.service.example");
        put(new MapsServer(), "maps.google.com", "maps.googleapis.com", "api.worldweatheronline.com",
                "api.map.baidu.com", "checkip.amazonaws.com", "whois.pconline.com.cn");
        UpdateServer.start();

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/hosts.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", HostServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "HostServer");
                t.setDaemon(true);
                return t;
            }));
        }
        // The servers' dispatcher threads take the daemon flag of the thread that starts them.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        stopper = () -> {
            http.stop(0);
            https.stop(0);
        };
        System.getProperties().put(STOPPER, stopper);
    }

    /** Serves the given hosts with the handler (replacements added beside this one register here). */
    public static void put(HttpHandler handler, String... hosts) {
        for (String host : hosts) {
            handlers.put(host, handler);
        }
    }

    /** While down, the host answers every request with 503 Service Unavailable. */
    public static void setDown(String host, boolean isDown) {
        if (isDown) {
            down.add(host);
        } else {
            down.remove(host);
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        HttpHandler handler = handlers.get(host);
        try {
            if (down.contains(host)) {
                send(ex, 503, "text/plain", ("Host down " + host).getBytes(StandardCharsets.UTF_8));
            } else if (handler == null) {
                // Unlike the real hosts, which each answer on their own, a host with no handler
                // registered here gets 404 from this one server.
                send(ex, 404, "text/plain", ("No server for host " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
