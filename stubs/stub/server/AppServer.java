/*
 * Stand-in for the app's server (the real one can't be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's calls (AppUrl) from stored data.
 * Started by ensureStarted() on the port of the system property merrymerry.base_url, or alone by main().
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class AppServer {
    static final String PREFIX = "/marriage/";
    private static final String FLAG = "stub.server.running";
    private static HttpServer server;

    /** Starts the server once per JVM on the port of merrymerry.base_url; a no-op when already running. */
    public static synchronized void ensureStarted() {
        if (server != null || System.getProperty(FLAG) != null) return;
        URI uri = URI.create(System.getProperty("merrymerry.base_url", "http://127.0.0.1:18080" + PREFIX));
        try {
            start(uri.getPort() < 0 ? 80 : uri.getPort());
        } catch (BindException e) {
            System.setProperty(FLAG, "elsewhere"); // started by another class loader of this JVM
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext(PREFIX, AppServer::handle);
        s.start();
        server = s;
        System.setProperty(FLAG, String.valueOf(port));
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body = "{\"code\":\"404\",\"msg\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Runs the server alone: java stub.server.AppServer [port] (default 18080). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("app server stand-in on http://127.0.0.1:" + port + PREFIX);
    }
}
