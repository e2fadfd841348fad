/*
 * Stand-in for the NetEase live player's pull-URL balancing server (the real one can't be had): a
 * JDK HttpServer on this machine that answers NEGslbManager's POST {"pullUrl", "sdkParas"} with the
 * CDN pull URL of the requested stream and the player rules of the tactics stand-in. It knows the
 * streams published below (by the last part of the URL path); for any other stream it names no
 * pull URL, so the player keeps its own. The pull URLs it gives point at this machine but serve no
 * media. Started by ensureStarted(), which points the setting neliveplayer.gslb_url at it, or alone
 * by main(port).
 */
package stub.netease;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullBalancer {
    static final String PATH = "/getpullurl";
    /** Published streams and the CDN serving each: "CNC", "dnion", or "Unknown" (the balancer's own choice). */
    private static final Map<String, String> STREAMS = new HashMap<>();
    private static HttpServer server;

    static {
        STREAMS.put("room1", "CNC");
        STREAMS.put("room2", "dnion");
        STREAMS.put("room3", "Unknown");
    }

    public static synchronized String ensureStarted() {
        if (server == null) server = start(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        System.setProperty("neliveplayer.gslb_url", url);
        return url;
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]));
        System.out.println("-Dneliveplayer.gslb_url=http://127.0.0.1:" + args[0] + PATH);
    }

    private static HttpServer start(int port) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext(PATH, ex -> {
                try {
                    JSONObject request = new JSONObject(TacticsServer.readBody(ex));
                    String host = "127.0.0.1:" + s.getAddress().getPort();
                    TacticsServer.reply(ex, 200, answer(request.getString("pullUrl"),
                            request.optJSONObject("sdkParas"), host));
                } catch (JSONException e) {
                    TacticsServer.reply(ex, 400, null);
                }
            });
            s.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject answer(String pullUrl, JSONObject sdkParas, String host) throws JSONException {
        String path = pullUrl.replaceFirst("[?#].*", "");
        String stream = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
        String cdn = STREAMS.get(stream);
        JSONObject pull = new JSONObject()
                .put("cdnType", cdn == null ? "Unknown" : cdn)
                .put("url", cdn == null ? "" : "http://" + host + "/" + cdn.toLowerCase() + "/live/" + stream + ".flv");
        return new JSONObject()
                .put("requestId", UUID.randomUUID().toString())
                .put("sdkParasRet", TacticsServer.answer(sdkParas == null ? new JSONObject() : sdkParas))
                .put("pullUrls", new JSONArray().put(pull));
    }
}
