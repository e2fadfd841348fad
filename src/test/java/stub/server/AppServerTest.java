package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server rules the app rests on, through plain HTTP as the app's client sends them. */
public class AppServerTest {
    private static final String BASE = System.getProperty("merrymerry.base_url");
    private static final String SEED_TEL = "13800138000";

    @BeforeClass
    public static void start() {
        AppServer.ensureStarted();
    }

    @Test
    public void signMustUseTheLatestTokenAndTheUrlCalled() throws Exception {
        JSONObject first = login(SEED_TEL, "123456").getJSONObject("data");
        JSONObject ok = user("personal_center", first, "");
        assertEquals("200", ok.getString("code"));
        assertEquals(SEED_TEL, ok.getJSONObject("data").getString("user_tel"));
        // a sign made over another endpoint's URL is refused
        String wrongSign = hex("MD5", BASE + "api/user/my_room/" + first.getString("user_token"));
        JSONObject wrong = post("api/user/personal_center/", "user_id=" + first.getString("user_id") + "&sign=" + wrongSign);
        assertEquals("ILLEGAL_SIGN ,签名不正确", wrong.getString("msg"));

        JSONObject second = login(SEED_TEL, "123456").getJSONObject("data");
        assertEquals("ILLEGAL_SIGN ,签名不正确", user("personal_center", first, "").getString("msg"));
        assertEquals("200", user("personal_center", second, "").getString("code"));
        assertEquals("500", login("13000000001", "123456").getString("code"));
        assertEquals("501", login(SEED_TEL, "654321").getString("code"));
    }

    @Test
    public void registerAndRecoverNeedTheCaptchaSent() throws Exception {
        String tel = "139" + String.format("%08d", new Random().nextInt(100000000));
        String captcha = sendSms("register", tel);
        String pass = hex("SHA-384", "secret1");
        String form = "tel=" + tel + "&password=" + pass + "&repassword=" + pass + "&captcha=";
        assertEquals("510", post("common/register/", form + "000000x").getString("code"));
        JSONObject reg = post("common/register/", form + captcha);
        assertEquals("200", reg.getString("code"));
        assertEquals("200", user("personal_center", reg.getJSONObject("data"), "").getString("code"));
        assertEquals("513", post("common/register/", form + captcha).getString("code"));
        assertEquals("513", post("common/send_sms/", "action=register&tel=" + tel).getString("code"));

        String newPass = hex("SHA-384", "secret2");
        String recover = "tel=" + tel + "&password=" + newPass + "&repassword=" + newPass + "&captcha=";
        assertEquals("510", post("common/recover_pass/", recover + captcha).getString("code")); // used up
        assertEquals("200", post("common/recover_pass/", recover + sendSms("recover_pass", tel)).getString("code"));
        assertEquals("501", login(tel, "secret1").getString("code"));
        assertEquals("200", login(tel, "secret2").getString("code"));
        sendSms("recover_pass", tel);
        sendSms("recover_pass", tel); // the fourth today
        assertEquals("515", post("common/send_sms/", "action=recover_pass&tel=" + tel).getString("code"));
    }

    @Test
    public void roomListPagesThroughEachZone() throws Exception {
        JSONArray zones = post("common/index/", "from=android").getJSONObject("data").getJSONArray("zone");
        for (int z = 0; z < zones.length(); z++) {
            String zone = zones.getJSONObject(z).getString("zone_id");
            Set<String> seen = new HashSet<>();
            for (int page = 1; ; page++) {
                JSONArray rooms = post("common/room_list/", "zone_id=" + zone + "&page=" + page)
                        .getJSONObject("data").getJSONArray("room");
                if (rooms.length() == 0) break;
                assertTrue(rooms.length() <= 6);
                for (int i = 0; i < rooms.length(); i++) {
                    assertTrue(seen.add(rooms.getJSONObject(i).getString("order_room_id")));
                    assertEquals(zone, rooms.getJSONObject(i).getString("order_zone_id"));
                }
            }
            String[] listed = zones.getJSONObject(z).getString("zone_room_list").split(",");
            assertEquals(new HashSet<>(java.util.Arrays.asList(listed)), seen);
        }
    }

    @Test
    public void enterRoomAnswersEachRoomState() throws Exception {
        JSONObject me = login(SEED_TEL, "123456").getJSONObject("data");
        assertEquals("5202", enter(me, "99", "1", "").getString("code"));
        assertEquals("5202", enter(me, "1", "1", "").getString("code")); // room 1 is in zone 2
        assertEquals("5203", enter(me, "6", "1", "").getString("code"));
        assertEquals("5205", enter(me, "7", "1", "").getString("code"));
        assertEquals("5204", enter(me, "5", "1", "0000").getString("code"));
        JSONObject room = enter(me, "5", "1", "1234");
        assertEquals("200", room.getString("code"));
        JSONArray slots = room.getJSONObject("data").getJSONArray("live_list").getJSONArray(0);
        assertEquals(6, slots.length());
        for (int i = 0; i < 6; i++) assertTrue(slots.getJSONArray(i).getJSONObject(0).has("url"));
        assertTrue(room.getJSONObject("data").getJSONArray("photo_list").length() > 0);

        // the owner's code locks and unlocks the room of order 1 (room 4)
        assertEquals("200", user("set_code", me, "order_id=1&code=4321").getString("code"));
        assertEquals("2", post("common/search/", "info=" + URLEncoder.encode("张王", "UTF-8")).getJSONObject("data").getJSONArray("room")
                .getJSONObject(0).getString("order_room_encrypy"));
        assertEquals("5204", enter(me, "4", "", "").getString("code"));
        assertEquals("200", enter(me, "4", "", "4321").getString("code"));
        assertEquals("200", user("del_code", me, "order_id=1").getString("code"));
        assertEquals("200", enter(me, "4", "1", "").getString("code"));
    }

    private static JSONObject enter(JSONObject me, String room, String zone, String code) throws Exception {
        return user("enter_room", me, "room_id=" + room + "&zone_id=" + zone + "&code=" + code);
    }

    private static JSONObject login(String tel, String password) throws Exception {
        return post("common/login/", "tel=" + tel + "&password=" + hex("SHA-384", password) + "&from=android");
    }

    /** An api/user call signed as the app signs it: md5(endpoint URL + token). */
    private static JSONObject user(String name, JSONObject login, String form) throws Exception {
        String url = BASE + "api/user/" + name + "/";
        return post("api/user/" + name + "/", form + "&from=android&user_id=" + login.getString("user_id")
                + "&sign=" + hex("MD5", url + login.getString("user_token")));
    }

    /** Sends a captcha and reads it from the log, where the stand-in prints what an SMS would carry. */
    private static String sendSms(String action, String tel) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            assertEquals("200", post("common/send_sms/", "action=" + action + "&tel=" + tel).getString("code"));
        } finally {
            System.setOut(old);
        }
        Matcher m = Pattern.compile(tel + ": (\\d{6})").matcher(log.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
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
