package com.zenrozo.cytd.merrilymerrily;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the app's jobs rest on: settings by the default's type, digests and phone numbers, and the HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = is.read(b)) > 0; ) in.write(b, 0, n);
            }
            byte[] out = (ex.getRequestHeaders().getFirst("Content-Type") + "|" + in.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void settingsAreReadAsTheDefaultsType() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(false, SPUtils.get(c, "isLogin", false));
        assertEquals("", SPUtils.get(c, "token", ""));
        SPUtils.put(c, "isLogin", true);
        SPUtils.put(c, "isSign", "0");
        SPUtils.put(c, "count", 3);
        assertEquals(true, SPUtils.get(c, "isLogin", false));
        assertEquals("0", SPUtils.get(c, "isSign", ""));
        assertEquals(3, SPUtils.get(c, "count", 0));
    }

    @Test
    public void md5AndPhoneNumbers() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.md5Encode("abc"));
        assertEquals("a873ac3d98be4cb4ae8aa8638162a195", Tools.md5Encode("签到abc"));
        assertTrue(Tools.isMobileNO("13800138000"));
        assertFalse(Tools.isMobileNO("12800138000"));
        assertFalse(Tools.isMobileNO("1380013800"));
        assertFalse(Tools.isMobileNO("13800138000 "));
    }

    @Test
    public void postsFormOnTheMainThread() {
        AjaxParams params = new AjaxParams();
        params.put("from", "android");
        params.put("cid", (String) null);
        params.put("name", "新人 A&B");
        List<String> events = post("/", params);
        assertEquals("start", events.get(0));
        assertEquals("success main application/x-www-form-urlencoded; charset=UTF-8|from=android&name=%E6%96%B0%E4%BA%BA+A%26B", events.get(1));
    }

    @Test
    public void postsMultipartWhenAFileIsPut() throws Exception {
        File f = File.createTempFile("head", ".jpg");
        Files.write(f.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        AjaxParams params = new AjaxParams();
        params.put("user_id", "7");
        params.put("user_head_img", f);
        String body = post("/", params).get(1);
        assertTrue(body, body.startsWith("success main multipart/form-data; boundary="));
        assertTrue(body, body.contains("name=\"user_id\"\r\n\r\n7\r\n"));
        assertTrue(body, body.contains("name=\"user_head_img\"; filename=\"" + f.getName() + "\""));
        assertTrue(body, body.contains("\r\n\r\nJPEGDATA\r\n"));
    }

    @Test
    public void failsOnErrorStatusAndOnNoServer() {
        assertEquals("failure main 500", post("/fail", new AjaxParams()).get(1));
        server.stop(0);
        assertEquals("failure main 0", post("/", new AjaxParams()).get(1));
    }

    private List<String> post(String path, AjaxParams params) {
        final List<String> events = new ArrayList<>();
        new FinalHttp().post(base + path, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(String s) {
                events.add("success " + thread() + " " + s);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                events.add("failure " + thread() + " " + errorNo);
            }
        });
        TestSupport.settle();
        assertEquals(events.toString(), 2, events.size());
        return events;
    }

    private static String thread() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
    }
}
