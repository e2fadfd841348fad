/*
 * Stand-in for the NetEase live player's download-tactics server (the real one can't be had): a JDK
 * HttpServer on this machine that answers NEDownTacticsManager's POST of the player's parameters
 * (NESDKParam.getRequestJSON) with buffering rules for the network it names. Started by
 * ensureStarted(), which points the setting neliveplayer.tactics_url at it, or alone by main(port).
 */
package stub.netease;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class TacticsServer {
    static final String PATH = "/sdk/metadata";
    private static final String[] RULES = {"buffer_time", "jitter_buffer_size", "jitter_buffer_min",
            "jitter_buffer_max", "jitter_buffer_up_duration", "jitter_buffer_down_duration", "jitter_buffer_up_h",
            "jitter_buffer_up_l", "jitter_buffer_down", "flush_buffer_size", "flush_buffer_duration_h",
            "flush_buffer_duration_m", "flush_buffer_duration_l"};
    private static final int[] BASE = {1000, 800, 200, 3000, 5000, 20000, 2000, 1000, 500, 4000, 8000, 5000, 3000};
    private static final int LAUNCH_DELAY = 500;
    private static HttpServer server;

    public static synchronized String ensureStarted() {
        if (server == null) server = start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        System.setProperty("neliveplayer.tactics_url", url);
        return url;
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]));
        System.out.println("-Dneliveplayer.tactics_url=http://127.0.0.1:" + args[0] + PATH);
    }

    private static HttpServer start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext(PATH, ex -> {
                try {
                    reply(ex, 200, answer(new JSONObject(readBody(ex))));
                } catch (JSONException e) {
                    reply(ex, 400, null);
                }
            });
            s.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * {"code": 200, "ret": {"rules": "<JSON text>"}} for a pull player's parameters that name the
     * stream's domain, else {"code": 400}. Buffers grow as the network gets slower: WIFI and 4G
     * get the base values, 3G twice, 2G three times, an unknown network twice. Audio rules (a_)
     * follow the video ones.
     */
    static JSONObject answer(JSONObject sdkParas) throws JSONException {
        JSONObject answer = new JSONObject();
        if (!sdkParas.has("domainUrl") || sdkParas.optInt("sdk_type") != 1) {
            return answer.put("code", 400).put("msg", "missing domainUrl or not a pull player");
        }
        int network = sdkParas.optInt("network");
        int factor = network == 1 || network == 4 ? 1 : network == 2 ? 3 : 2;
        JSONObject rules = new JSONObject().put("launch_delay", LAUNCH_DELAY);
        for (int i = 0; i < RULES.length; i++) {
            rules.put(RULES[i], BASE[i] * factor).put("a_" + RULES[i], BASE[i] * factor);
        }
        return answer.put("code", 200).put("ret", new JSONObject().put("rules", rules.toString()));
    }

    static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
