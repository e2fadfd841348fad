/*
 * Exercises the live player's load balancer and down-tactics requests against stub servers, with
 * the active network set through Robolectric's ConnectivityManager shadow. The balancer fills an
 * NEGslbOutParam in place with a pull URL, CDN type, request id and SDK rules; the tactics manager
 * returns an NEServer2SDKParam or null. The stream path picks the stub's answer, and the last test
 * points the tactics URL, taken from a system property, at a local HTTP server to test failures.
 */
package com.netease.neliveplayer.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.netease.PullBalancer;
import stub.netease.TacticsServer;

@RunWith(RobolectricTestRunner.class)
public class NeteaseProxyTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PullBalancer.ensureStarted();
        TacticsServer.ensureStarted();
        // Every test starts on a connected Wi-Fi network.
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * makeRequest fills the passed object rather than returning one, so the helper hands back that
     * object.
     */
    private NEGslbOutParam balance(String url) {
        NEGslbOutParam param = new NEGslbOutParam();
        new NEGslbManager().makeRequest(url, param, context);
        return param;
    }

    @Test
    public void balancerGivesTheStreamsPullUrlAndRules() {
        NEGslbOutParam param = balance("rtmp://live.example/live/room1");
        assertTrue(param.url, param.url.endsWith("/cnc/live/room1.flv"));
        assertEquals(NEGslbOutParam.CND_TYPE.WANGSU, param.cdnType);
        // The rules come in the same answer as the URL.
        assertFalse(param.requestID.isEmpty());
        assertEquals(1000, param.retSDKParam.m_buffer_time);
        assertEquals(3000, param.retSDKParam.m_a_flush_buffer_duration_l);
    }

    @Test
    public void cdnTypesAndAnEmptyPullUrl() {
        assertEquals(NEGslbOutParam.CND_TYPE.DILIAN, balance("rtmp://live.example/live/room2").cdnType);
        // An http FLV URL is also accepted; with a server-chosen CDN the path goes under
        // /unknown/.
        NEGslbOutParam auto = balance("http://live.example/live/room3.flv");
        assertEquals(NEGslbOutParam.CND_TYPE.SERVER_AUTO, auto.cdnType);
        assertTrue(auto.url.endsWith("/unknown/live/room3.flv"));

        // A stream the stub has no pull URL for keeps its own URL and no CDN type, yet still gets
        // rules such as the 500 launch delay.
        NEGslbOutParam unknown = balance("rtmp://live.example/live/room9");
        assertEquals("rtmp://live.example/live/room9", unknown.url);
        assertNull(unknown.cdnType);
        assertEquals(500, unknown.retSDKParam.m_launch_delay);
    }

    @Test
    public void tacticsGiveRulesForTheNetwork() {
        NEServer2SDKParam wifi = new NEDownTacticsManager().makeRequest("rtmp://live.example/live/room1", context);
        assertTrue(wifi.m_down_tactics_success);
        assertEquals(1000, wifi.m_buffer_time);
        assertEquals(800, wifi.m_a_jitter_buffer_size);

        // On a mobile EDGE network the same stream gets a buffer time of 3000 instead of Wi-Fi's
        // 1000.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(3000, new NEDownTacticsManager().makeRequest("rtmp://live.example/live/room1", context).m_buffer_time);
    }

    @Test
    public void failedTacticsGiveNoRules() throws Exception {
        NEDownTacticsManager manager = new NEDownTacticsManager();
        assertTrue(manager.makeRequest("rtmp://live.example/live/room1", context).m_down_tactics_success);
        assertNull(manager.makeRequest(null, context)); // error code, not the previous answer

        // Port 0 lets the system pick a free port, read back below.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException ignored) {
                }
            }
            // Every path answers code 200 with nothing else, which the manager still treats as
            // failure.
            byte[] body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        local.start();
        String base = "http://127.0.0.1:" + local.getAddress().getPort();
        // The old property value is kept so finally can put it back for other tests.
        String tactics = System.getProperty("neliveplayer.tactics_url");
        try {
            System.setProperty("neliveplayer.tactics_url", base + "/noret");
            long start = System.currentTimeMillis();
            assertNull(manager.makeRequest("rtmp://live.example/live/room1", context));
            assertTrue(System.currentTimeMillis() - start < 2500); // answered, not timed out

            System.setProperty("neliveplayer.tactics_url", base + "/slow");
            start = System.currentTimeMillis();
            assertNull(manager.makeRequest("rtmp://live.example/live/room1", context));
            // The slow path sleeps 4 s; the call must take at least 2.9 s and still end in null.
            assertTrue(System.currentTimeMillis() - start >= 2900);
        } finally {
            System.setProperty("neliveplayer.tactics_url", tactics);
            local.stop(0);
        }
    }
}
