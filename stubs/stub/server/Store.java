/*
 * Stand-in for the app's server: the stored data (loaded from seed.json) and the work behind each
 * endpoint the app calls. Replies are {"code", "msg", "data"} as the app's callers read them.
 * State changes last while the server runs.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {
    static final String ILLEGAL_SIGN = "ILLEGAL_SIGN ,签名不正确";
    private static final String[] MAIL_TEXT = {"", "您已预约成功", "等待付款", "房间已开启"};

    private final JSONObject seed;
    private final JSONArray users, rooms, orders, mails, companies;
    private final int pageSize;
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> smsSent = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(String seedText) throws JSONException {
        seed = new JSONObject(seedText);
        users = seed.getJSONArray("users");
        rooms = seed.getJSONArray("rooms");
        orders = seed.getJSONArray("orders");
        mails = seed.getJSONArray("mails");
        companies = seed.getJSONArray("companies");
        pageSize = seed.getInt("page_size");
    }

    /** Answers one call. endpoint is the path after /marriage/ without the trailing slash, url the full address used. */
    JSONObject call(String endpoint, String url, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        if (endpoint.startsWith("api/user/")) {
            JSONObject user = find(users, "user_id", p.get("user_id"));
            String token = user == null ? "" : user.optString("token");
            if (token.isEmpty() || !md5(url + token).equalsIgnoreCase(String.valueOf(p.get("sign")))) {
                return reply("403", ILLEGAL_SIGN, null);
            }
            return userCall(endpoint.substring("api/user/".length()), user, p, files);
        }
        switch (endpoint) {
            case "common/index": return index();
            case "common/room_list": return roomList(p);
            case "common/search": return search(p);
            case "common/send_sms": return sendSms(p);
            case "common/register": return register(p);
            case "common/login": return login(p);
            case "common/recover_pass": return recoverPass(p);
            default: return reply("404", "接口不存在", null);
        }
    }

    private JSONObject userCall(String name, JSONObject user, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        switch (name) {
            case "personal_center": return ok(new JSONObject().put("user_tel", user.optString("tel"))
                    .put("user_name", user.optString("user_name")).put("user_head_img", user.optString("user_head_img"))
                    .put("user_sex", user.optString("sex")).put("last_login_time", user.optString("last_login_time")));
            case "change_user_info": return changeHead(user, files.get("user_head_img"));
            case "change_user_name": return changeName(user, trim(p.get("user_name")));
            case "change_user_sex": return changeSex(user, p.get("user_sex"));
            case "sign_in": return signIn(user, p.get("location"));
            case "enter_room": return enterRoom(user, p, true);
            case "refresh": return enterRoom(user, p, false);
            case "liked": return liked(p);
            case "my_room": return myRoom(user);
            case "set_code": return setCode(user, p.get("order_id"), p.get("code"));
            case "del_code": return setCode(user, p.get("order_id"), null);
            case "return_back_list": return returnBackList(user);
            case "del_playback": return delPlayback(user, p);
            case "company_list": return companyList();
            case "add_order": return addOrder(user, p);
            case "my_bespeak_order": return orderList(user, true);
            case "my_order": return orderList(user, false);
            case "del_order": return delOrder(user, p.get("order_id"));
            case "order_details": return orderDetails(user, p.get("order_id"));
            case "show_mail": return showMail(user);
            case "read_mail": return readMail(user, p.get("message_id"));
            default: return reply("404", "接口不存在", null);
        }
    }

    // ---- home and rooms ----

    private JSONObject index() throws JSONException {
        JSONArray zones = new JSONArray();
        JSONArray seedZones = seed.getJSONArray("zones");
        for (int i = 0; i < seedZones.length(); i++) {
            JSONObject z = seedZones.getJSONObject(i);
            StringBuilder ids = new StringBuilder();
            for (JSONObject r : roomsOfZone(z.getString("zone_id"))) {
                ids.append(ids.length() == 0 ? "" : ",").append(r.getString("room_id"));
            }
            zones.put(new JSONObject().put("zone_id", z.getString("zone_id")).put("zone_type", z.getString("zone_type"))
                    .put("zone_room_list", ids.toString()));
        }
        return ok(new JSONObject().put("advert_list", seed.getJSONArray("adverts")).put("zone", zones));
    }

    private JSONObject roomList(Map<String, String> p) throws JSONException {
        List<JSONObject> all = roomsOfZone(p.get("zone_id"));
        int page = Math.max(1, toInt(p.get("page"), 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
            rows.put(roomRow(all.get(i), "order_room_encrypt"));
        }
        return ok(new JSONObject().put("room", rows).put("page", page)
                .put("page_count", (all.size() + pageSize - 1) / pageSize));
    }

    private JSONObject search(Map<String, String> p) throws JSONException {
        String info = trim(p.get("info"));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < rooms.length() && !info.isEmpty(); i++) {
            JSONObject r = rooms.getJSONObject(i);
            if (r.getString("room_id").equals(info) || r.getString("room_name").contains(info)
                    || r.getString("man_name").contains(info) || r.getString("lady_name").contains(info)
                    || r.getString("address").contains(info)) {
                rows.put(roomRow(r, "order_room_encrypy"));
            }
        }
        return ok(new JSONObject().put("room", rows));
    }

    private JSONObject roomRow(JSONObject r, String encryptKey) throws JSONException {
        return new JSONObject().put("order_room_id", r.getString("room_id")).put("order_zone_id", r.getString("zone_id"))
                .put("order_image", r.getJSONArray("photos").optString(0)).put("order_man_name", r.getString("man_name"))
                .put("order_lady_name", r.getString("lady_name")).put("order_room_name", r.getString("room_name"))
                .put(encryptKey, r.getString("code").isEmpty() ? "1" : "2");
    }

    /** enter_room (counts the visitor) and refresh: the room's checks, then its media and live lists. */
    private JSONObject enterRoom(JSONObject user, Map<String, String> p, boolean enter) throws JSONException {
        JSONObject r = find(rooms, "room_id", p.get("room_id"));
        String zone = p.get("zone_id");
        if (r == null || (zone != null && !zone.isEmpty() && !zone.equals(r.getString("zone_id")))) {
            return reply("5202", "房间不存在", null);
        }
        long now = new Date().getTime(); // the wall clock even under Robolectric, which fakes System.currentTimeMillis()
        if (now > time(r.getString("close_time"))) return reply("5205", "房间已经关闭", null);
        if (now < time(r.getString("open_time"))) return reply("5203", "房间尚未开启", null);
        if (!r.getString("code").isEmpty() && !r.getString("code").equals(p.get("code"))) {
            return reply("5204", "验证码输入错误", null);
        }
        JSONArray visitors = r.optJSONArray("visitors");
        if (visitors == null) r.put("visitors", visitors = new JSONArray());
        if (enter && indexOf(visitors, user.getString("user_id")) < 0) visitors.put(user.getString("user_id"));
        return ok(new JSONObject().put("room_id", r.getString("room_id")).put("room_name", r.getString("room_name"))
                .put("man_name", r.getString("man_name")).put("lady_name", r.getString("lady_name"))
                .put("order_address", r.getString("address")).put("order_frame", r.getString("order_frame"))
                .put("liked", String.valueOf(r.getInt("liked"))).put("people", String.valueOf(visitors.length()))
                .put("node_time", r.getString("node_time"))
                .put("photo_list", r.getJSONArray("photos")).put("video_list", r.getJSONArray("videos"))
                .put("live_list", new JSONArray().put(r.getJSONArray("live"))));
    }

    private JSONObject liked(Map<String, String> p) throws JSONException {
        JSONObject r = find(rooms, "room_id", p.get("room_id"));
        if (r == null) return reply("5202", "房间不存在", null);
        r.put("liked", r.getInt("liked") + 1);
        return ok(new JSONObject().put("room_id", r.getString("room_id")).put("liked", String.valueOf(r.getInt("liked"))));
    }

    private JSONObject myRoom(JSONObject user) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject o : ordersOf(user)) {
            JSONObject r = find(rooms, "room_id", o.getString("room_id"));
            if (r == null) continue;
            rows.put(new JSONObject().put("order_id", o.getString("order_id")).put("order_room_id", r.getString("room_id"))
                    .put("order_zone_id", r.getString("zone_id")).put("order_room_name", r.getString("room_name"))
                    .put("code", r.getString("code")).put("start_time", r.getString("open_time"))
                    .put("end_time", r.getString("close_time")));
        }
        return ok(rows);
    }

    /** set_code (code given) and del_code (code null) on the room of one of the user's orders. */
    private JSONObject setCode(JSONObject user, String orderId, String code) throws JSONException {
        JSONObject o = ownOrder(user, orderId);
        JSONObject r = o == null ? null : find(rooms, "room_id", o.getString("room_id"));
        if (r == null) return reply("5202", "房间不存在", null);
        if (code != null && code.isEmpty()) return reply("400", "验证码不能为空", null);
        r.put("code", code == null ? "" : code);
        return ok(new JSONObject().put("order_id", orderId).put("code", r.getString("code")));
    }

    private JSONObject returnBackList(JSONObject user) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject o : ordersOf(user)) {
            JSONObject r = find(rooms, "room_id", o.getString("room_id"));
            JSONArray records = r == null ? new JSONArray() : r.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                JSONObject rec = records.getJSONObject(i);
                rows.put(new JSONObject().put("order_id", o.getString("order_id")).put("order_start_time", o.getString("start_time"))
                        .put("url", rec.getString("url")).put("order_room_name", r.getString("room_name"))
                        .put("duration", rec.getString("duration")));
            }
        }
        return ok(rows);
    }

    /** Marks a camera's stream deleted (is_del "1") in the named room, or without room_id in the user's own rooms. */
    private JSONObject delPlayback(JSONObject user, Map<String, String> p) throws JSONException {
        List<JSONObject> candidates = new ArrayList<>();
        if (p.get("room_id") != null) {
            JSONObject r = find(rooms, "room_id", p.get("room_id"));
            if (r != null) candidates.add(r);
        } else {
            for (JSONObject o : ordersOf(user)) {
                JSONObject r = find(rooms, "room_id", o.getString("room_id"));
                if (r != null) candidates.add(r);
            }
        }
        for (JSONObject r : candidates) {
            JSONArray slots = r.getJSONArray("live");
            for (int s = 0; s < slots.length(); s++) {
                JSONArray cams = slots.getJSONArray(s);
                for (int c = 0; c < cams.length(); c++) {
                    JSONObject cam = cams.getJSONObject(c);
                    if (cam.getString("machine_id").equals(p.get("machine_id")) && cam.getString("index").equals(p.get("index"))
                            && cam.getString("is_del").equals("0")) {
                        cam.put("is_del", "1");
                        return ok(new JSONObject().put("room_id", r.getString("room_id")).put("machine_id", p.get("machine_id"))
                                .put("index", p.get("index")).put("is_del", "1"));
                    }
                }
            }
        }
        return reply("400", "回放不存在", null);
    }

    // ---- users ----

    private JSONObject sendSms(Map<String, String> p) throws JSONException {
        String tel = trim(p.get("tel")), action = String.valueOf(p.get("action"));
        if (!tel.matches("1[3-9]\\d{9}")) return reply("512", "手机号格式不正确", null);
        JSONObject user = find(users, "tel", tel);
        if (action.equals("register") && user != null) return reply("513", "该号码已注册", null);
        if (action.equals("recover_pass") && user == null) return reply("500", "用户不存在", null);
        if (!action.equals("register") && !action.equals("recover_pass")) return reply("400", "action 不正确", null);
        String key = tel + " " + today();
        int sent = smsSent.containsKey(key) ? smsSent.get(key) : 0;
        if (sent >= 4) return reply("515", "每日验证码不能超过4条", null);
        smsSent.put(key, sent + 1);
        String captcha = String.format("%06d", random.nextInt(1000000));
        captchas.put(tel, captcha);
        System.out.println("[sms stand-in] captcha for " + tel + ": " + captcha);
        return ok(new JSONObject().put("tel", tel).put("action", action));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String tel = trim(p.get("tel"));
        if (find(users, "tel", tel) != null) return reply("513", "该号码已注册", null);
        JSONObject bad = checkCaptchaAndPasswords(tel, p);
        if (bad != null) return bad;
        JSONObject user = new JSONObject().put("user_id", nextId(users, "user_id")).put("tel", tel)
                .put("password", p.get("password").toLowerCase()).put("user_name", "").put("user_head_img", "{base}static/head_default.png")
                .put("sex", "").put("address", "").put("token", "").put("login_time", "").put("sign_date", "");
        users.put(user);
        return ok(loginData(user, p));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject user = find(users, "tel", trim(p.get("tel")));
        if (user == null) return reply("500", "用户不存在", null);
        if (!user.getString("password").equalsIgnoreCase(String.valueOf(p.get("password")))) {
            return reply("501", "帐号密码不正确", null);
        }
        return ok(loginData(user, p));
    }

    /** A login issues a new token, so signs made with an older one stop matching. */
    private JSONObject loginData(JSONObject user, Map<String, String> p) throws JSONException {
        String last = user.getString("login_time");
        user.put("token", new BigInteger(128, random).toString(16)).put("login_time", now())
                .put("last_login_time", last.isEmpty() ? now() : last)
                .put("location", String.valueOf(p.get("location"))).put("cid", String.valueOf(p.get("cid")));
        return new JSONObject().put("user_id", user.getString("user_id")).put("tel", user.getString("tel"))
                .put("user_name", user.getString("user_name")).put("user_head_img", user.getString("user_head_img"))
                .put("sex", user.getString("sex")).put("address", user.getString("address"))
                .put("user_token", user.getString("token")).put("user_login_time", user.getString("last_login_time"))
                .put("is_sign_in", today().equals(user.getString("sign_date")) ? "1" : "0");
    }

    private JSONObject recoverPass(Map<String, String> p) throws JSONException {
        String tel = trim(p.get("tel"));
        JSONObject user = find(users, "tel", tel);
        if (user == null) return reply("500", "用户不存在", null);
        JSONObject bad = checkCaptchaAndPasswords(tel, p);
        if (bad != null) return bad;
        user.put("password", p.get("password").toLowerCase());
        return reply("200", "密码修改成功", new JSONObject().put("tel", tel));
    }

    private JSONObject checkCaptchaAndPasswords(String tel, Map<String, String> p) {
        String captcha = captchas.get(tel);
        if (captcha == null || !captcha.equals(trim(p.get("captcha")))) return reply("510", "验证码错误", null);
        String pass = p.get("password");
        if (pass == null || pass.isEmpty() || !pass.equalsIgnoreCase(p.get("repassword"))) {
            return reply("511", "两次密码不一致", null);
        }
        captchas.remove(tel);
        return null;
    }

    private JSONObject changeHead(JSONObject user, byte[] image) throws JSONException {
        if (image == null || image.length == 0) return reply("400", "请选择头像", null);
        String name = "head_" + user.getString("user_id") + "_" + (uploads.size() + 1) + ".png";
        uploads.put(name, image);
        user.put("user_head_img", "{base}upload/" + name);
        return ok(new JSONObject().put("user_head_img", user.getString("user_head_img")));
    }

    private JSONObject changeName(JSONObject user, String name) throws JSONException {
        if (name.isEmpty()) return reply("400", "昵称不能为空", null);
        user.put("user_name", name);
        return ok(new JSONObject().put("user_name", name));
    }

    private JSONObject changeSex(JSONObject user, String sex) throws JSONException {
        if (!"0".equals(sex) && !"1".equals(sex)) return reply("400", "性别不正确", null);
        user.put("sex", sex);
        return ok(new JSONObject().put("user_sex", sex));
    }

    private JSONObject signIn(JSONObject user, String location) throws JSONException {
        if (today().equals(user.getString("sign_date"))) return reply("540", "今天已经签到过了", null);
        String[] lonLat = String.valueOf(location).split(",");
        try {
            if (lonLat.length != 2) throw new NumberFormatException();
            Double.parseDouble(lonLat[0]);
            Double.parseDouble(lonLat[1]);
        } catch (NumberFormatException e) {
            return reply("541", "未获取到您的位置，签到失败", null);
        }
        user.put("sign_date", today()).put("sign_location", location);
        return ok(new JSONObject().put("is_sign_in", "1"));
    }

    // ---- orders and mail ----

    private JSONObject companyList() throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < companies.length(); i++) {
            JSONObject c = companies.getJSONObject(i);
            rows.put(new JSONObject().put("company_id", c.getString("company_id")).put("company_name", c.getString("company_name"))
                    .put("company_tel", c.getString("company_tel")).put("company_address", c.getString("company_address")));
        }
        return ok(rows);
    }

    private JSONObject addOrder(JSONObject user, Map<String, String> p) throws JSONException {
        if (find(companies, "company_id", p.get("company_id")) == null) return reply("400", "请选择婚庆公司", null);
        if (trim(p.get("order_appointment")).isEmpty()) return reply("400", "请选择预约时间", null);
        JSONObject o = new JSONObject().put("order_id", nextId(orders, "order_id")).put("user_id", user.getString("user_id"))
                .put("room_id", "").put("company_id", p.get("company_id")).put("zone_id", p.containsKey("zone_id") ? p.get("zone_id") : "1")
                .put("create_time", now()).put("order_state", "0")
                .put("order_pay_way", "").put("deleted", false);
        for (String k : new String[]{"order_appointment", "man_name", "man_tel", "lady_name", "lady_tel", "address", "order_frame",
                "start_time", "end_time"}) {
            o.put(k, trim(p.get(k)));
        }
        for (String k : new String[]{"photo", "video", "machine_num", "room_time", "live_time"}) {
            o.put(k, Math.max(0, toInt(p.get(k), 0)));
        }
        orders.put(o);
        mails.put(new JSONObject().put("message_id", nextId(mails, "message_id")).put("user_id", user.getString("user_id"))
                .put("message_type", "1").put("orderid", o.getString("order_id"))
                .put("ordertime", o.getString("order_appointment")).put("is_read", "0"));
        return ok(new JSONObject().put("order_id", o.getString("order_id")).put("order_state", "0"));
    }

    /** my_bespeak_order lists the booked orders (state "0"), my_order all of the user's orders. */
    private JSONObject orderList(JSONObject user, boolean bookedOnly) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject o : ordersOf(user)) {
            if (bookedOnly && !o.getString("order_state").equals("0")) continue;
            rows.put(new JSONObject().put("order_id", o.getString("order_id")).put("order_type", o.getString("zone_id"))
                    .put("order_appointment", o.getString("order_appointment")).put("order_state", o.getString("order_state"))
                    .put("order_price", prices(o).getInt("all_price")));
        }
        return ok(rows);
    }

    private JSONObject delOrder(JSONObject user, String orderId) throws JSONException {
        JSONObject o = ownOrder(user, orderId);
        if (o == null) return reply("400", "订单不存在", null);
        o.put("deleted", true);
        return ok(new JSONObject().put("order_id", orderId));
    }

    private JSONObject orderDetails(JSONObject user, String orderId) throws JSONException {
        JSONObject o = ownOrder(user, orderId);
        if (o == null) return reply("400", "订单不存在", null);
        JSONObject c = find(companies, "company_id", o.getString("company_id"));
        JSONObject r = find(rooms, "room_id", o.getString("room_id"));
        JSONObject price = prices(o);
        JSONObject d = new JSONObject().put("order_price", price)
                .put("company_name", c.getString("company_name")).put("company_tel", c.getString("company_tel"))
                .put("company_address", c.getString("company_address"))
                .put("room_name", r == null ? "" : r.getString("room_name"))
                .put("create_time", r == null ? "" : r.getString("open_time"))
                .put("delete_time", r == null ? "" : r.getString("close_time"));
        for (String k : new String[]{"order_id", "order_appointment", "man_name", "man_tel", "lady_name", "lady_tel", "address",
                "order_frame", "start_time", "end_time", "order_state", "order_pay_way"}) {
            d.put(k, o.getString(k));
        }
        d.put("photo", String.valueOf(o.getInt("photo"))).put("video", String.valueOf(o.getInt("video")))
                .put("machine_num", String.valueOf(o.getInt("machine_num"))).put("room_time", String.valueOf(o.getInt("room_time")))
                .put("live_time", String.valueOf(o.getInt("live_time")));
        // The fields AliPay needs for the payment of this order.
        d.put("product_name", (o.getString("zone_id").equals("2") ? "会议直播" : "婚礼直播") + "订单" + o.getString("order_id"))
                .put("trade_NO", String.format("MM%08d", Integer.parseInt(o.getString("order_id"))))
                .put("product_description", c.getString("company_name") + " " + o.getString("order_appointment"))
                .put("amount", String.valueOf(price.getInt("all_price")));
        return ok(d);
    }

    /** The order's prices from its company's unit prices. */
    private JSONObject prices(JSONObject o) throws JSONException {
        JSONObject unit = find(companies, "company_id", o.getString("company_id")).getJSONObject("prices");
        int video = o.getInt("video") * unit.getInt("video"), photo = o.getInt("photo") * unit.getInt("photo");
        int frame = o.getString("order_frame").isEmpty() ? 0 : unit.getInt("frame");
        int room = o.getInt("room_time") * unit.getInt("room");
        int live = o.getInt("live_time") * o.getInt("machine_num") * unit.getInt("live");
        return new JSONObject().put("video_price", video).put("photo_price", photo).put("frame_price", frame)
                .put("room_price", room).put("live_price", live).put("all_price", video + photo + frame + room + live);
    }

    private JSONObject showMail(JSONObject user) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = mails.length() - 1; i >= 0; i--) {
            JSONObject m = mails.getJSONObject(i);
            if (!m.getString("user_id").equals(user.getString("user_id"))) continue;
            JSONObject o = find(orders, "order_id", m.getString("orderid"));
            JSONObject c = o == null ? null : find(companies, "company_id", o.getString("company_id"));
            int type = Integer.parseInt(m.getString("message_type"));
            rows.put(new JSONObject().put("message_id", m.getString("message_id")).put("message_type", m.getString("message_type"))
                    .put("translate", MAIL_TEXT[type]).put("orderid", m.getString("orderid")).put("ordertime", m.getString("ordertime"))
                    .put("company_name", c == null ? "" : c.getString("company_name"))
                    .put("company_tel", c == null ? "" : c.getString("company_tel"))
                    .put("customerphone", c == null ? "" : c.getString("company_tel")).put("is_read", m.getString("is_read")));
        }
        return ok(rows);
    }

    private JSONObject readMail(JSONObject user, String messageId) throws JSONException {
        JSONObject m = find(mails, "message_id", messageId);
        if (m == null || !m.getString("user_id").equals(user.getString("user_id"))) return reply("400", "消息不存在", null);
        m.put("is_read", "1");
        return ok(new JSONObject().put("message_id", messageId).put("is_read", "1"));
    }

    // ---- helpers ----

    private List<JSONObject> roomsOfZone(String zone) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("zone_id").equals(zone)) list.add(rooms.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.compare(a.optInt("room_id"), b.optInt("room_id")));
        return list;
    }

    /** The user's orders that are not deleted, oldest first. */
    private List<JSONObject> ordersOf(JSONObject user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("user_id").equals(user.getString("user_id")) && !o.getBoolean("deleted")) list.add(o);
        }
        return list;
    }

    private JSONObject ownOrder(JSONObject user, String orderId) throws JSONException {
        for (JSONObject o : ordersOf(user)) {
            if (o.getString("order_id").equals(orderId)) return o;
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length() && value != null; i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) return array.getJSONObject(i);
        }
        return null;
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) return i;
        }
        return -1;
    }

    private static String nextId(JSONArray array, String key) throws JSONException {
        int max = 0;
        for (int i = 0; i < array.length(); i++) max = Math.max(max, array.getJSONObject(i).optInt(key));
        return String.valueOf(max + 1);
    }

    private static JSONObject ok(Object data) {
        return reply("200", "成功", data);
    }

    private static JSONObject reply(String code, String msg, Object data) {
        try {
            JSONObject r = new JSONObject().put("code", code).put("msg", msg);
            return data == null ? r : r.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in seed: " + s);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
