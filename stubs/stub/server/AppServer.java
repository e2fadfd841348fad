/*
 * Stand-in for the app's server (the real one can't be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's calls (AppUrl) from stored data (Store, seed.json).
 * Started by ensureStarted() on the port of the system property merrymerry.base_url, or alone by main().
 * Also serves a placeholder picture under static/ and uploaded head images under upload/.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    static final String PREFIX = "/marriage/";
    private static final String FLAG = "stub.server.running";
    private static HttpServer server;
    private static Store store;
    private static byte[] placeholder;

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
        try {
            store = new Store(new String(resource("seed.json"), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        placeholder = resource("placeholder.png");
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext(PREFIX, AppServer::handle);
        s.start();
        server = s;
        System.setProperty(FLAG, String.valueOf(port));
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource stub/server/" + name);
            return readAll(in);
        }
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + PREFIX;
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("static/")) {
                send(ex, path.endsWith(".png") ? placeholder : null, "image/png");
            } else if (path.startsWith("upload/")) {
                send(ex, store.uploads.get(path.substring("upload/".length())), "image/png");
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type, params, files);
                } else {
                    parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
                }
                String endpoint = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
                String reply = store.call(endpoint, base + path, params, files).toString();
                send(ex, reply.replace("{base}", base).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(msg); }
        }
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    /** multipart/form-data: text parts go to params, parts with a filename to files. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        Matcher b = BOUNDARY.matcher(type);
        if (!b.find()) return;
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the boundary line's CRLF
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, Math.max(headEnd + blank.length, next - 2));
            Matcher n = NAME.matcher(head);
            if (n.find()) {
                if (head.contains("filename=")) files.put(n.group(1), content);
                else params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the server alone: java stub.server.AppServer [port] (default 18080). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("app server stand-in on http://127.0.0.1:" + port + PREFIX);
    }
}
