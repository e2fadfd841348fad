package stub.server;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

import static org.junit.Assert.assertEquals;

/**
 * The server rules that no screen of the app reaches, through plain HTTP as the app's client sends
 * them (login codes, captchas, paging, room codes and the stale-sign log-out are tested through the
 * app's screens in the account, rooms and orders tests).
 */
public class AppServerTest {
    private static final String BASE = System.getProperty("merrymerry.base_url");
    private static final String ILLEGAL_SIGN = "ILLEGAL_SIGN ,签名不正确";

    @BeforeClass
    public static void start() {
        AppServer.ensureStarted();
    }

    @Test
    public void signMustUseTheLatestTokenAndTheUrlCalled() throws Exception {
        JSONObject first = login().getJSONObject("data");
        assertEquals("200", user("personal_center", first, "").getString("code"));
        String otherUrlSign = hex("MD5", BASE + "api/user/my_room/" + first.getString("user_token"));
        assertEquals(ILLEGAL_SIGN, post("api/user/personal_center/",
                "user_id=" + first.getString("user_id") + "&sign=" + otherUrlSign).getString("msg"));

        JSONObject second = login().getJSONObject("data"); // a login elsewhere
        assertEquals(ILLEGAL_SIGN, user("personal_center", first, "").getString("msg"));
        assertEquals("200", user("personal_center", second, "").getString("code"));
    }

    @Test
    public void aNumberGetsFourCaptchasADay() throws Exception {
        String sms = "action=register&tel=139" + String.format("%08d", new Random().nextInt(100000000));
        for (int i = 0; i < 4; i++) assertEquals("200", post("common/send_sms/", sms).getString("code"));
        assertEquals("515", post("common/send_sms/", sms).getString("code"));
    }

    @Test
    public void enterRoomRefusesAMissingRoomAndARoomOfAnotherZone() throws Exception {
        JSONObject me = login().getJSONObject("data");
        assertEquals("5202", user("enter_room", me, "room_id=99&zone_id=1").getString("code"));
        assertEquals("5202", user("enter_room", me, "room_id=1&zone_id=1").getString("code")); // room 1 is in zone 2
    }

    /** Logs the seed user in (password 123456, sent as its SHA-384 like the app). */
    private static JSONObject login() throws Exception {
        return post("common/login/", "tel=13800138000&password=" + hex("SHA-384", "123456") + "&from=android");
    }

    /** An api/user call signed as the app signs it: md5(endpoint URL + token). */
    private static JSONObject user(String name, JSONObject login, String form) throws Exception {
        String url = BASE + "api/user/" + name + "/";
        return post("api/user/" + name + "/", form + "&from=android&user_id=" + login.getString("user_id")
                + "&sign=" + hex("MD5", url + login.getString("user_token")));
    }

    private static JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    private static String hex(String algorithm, String text) throws Exception {
        byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0" + d.length * 2 + "x", new BigInteger(1, d));
    }
}
