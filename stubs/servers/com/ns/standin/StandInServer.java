// Stand-in for the remote hosts the app calls (Instagram, TikTok, Facebook's video host, the daily
// status feed, the geo-IP services): one HTTPS server on 127.0.0.1:443 and one plain HTTP server on
// 127.0.0.1:80 that hand each request to the handler registered for its Host. The names in
// stubs/servers/hosts reach this machine through the hosts file and the certificate that
// build-tools/android-resources.sh makes under target/standin (see the pom's surefire argLine).
package com.ns.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /**
     * Each Robolectric sandbox loads this class anew, but the ports are the JVM's: the servers and
     * their host table are kept once per JVM, in the system properties, and shared by all copies.
     */
    private static final String SHARED_KEY = "com.ns.standin.handlers";
    private static Map<String, HttpHandler> handlers;

    private StandInServer() {
    }

    /** Serves requests for host through handler from now on, starting the servers on first use. */
    public static void register(String host, HttpHandler handler) throws IOException {
        start().put(host, handler);
    }

    public static void unregister(String host) throws IOException {
        start().remove(host);
    }

    /** Sends a whole response with the given status, content type and body. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> start() throws IOException {
        // The key is a string literal, one object in the whole JVM, so every copy of this class
        // locks the same one (and not the system properties, which the JDK locks too).
        synchronized (SHARED_KEY) {
            if (handlers == null) {
                handlers = (Map<String, HttpHandler>) System.getProperties().get(SHARED_KEY);
            }
            if (handlers == null) {
                handlers = new ConcurrentHashMap<>();
                listen(handlers);
                System.getProperties().put(SHARED_KEY, handlers);
            }
            return handlers;
        }
    }

    private static void listen(Map<String, HttpHandler> table) throws IOException {
        HttpsServer https;
        try {
            char[] password = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", exchange -> dispatch(table, exchange));
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private static void dispatch(Map<String, HttpHandler> table, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = host == null ? null : table.get(host);
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no stand-in for " + host).getBytes("UTF-8"));
            } else {
                handler.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }
}
