/*
 * Helpers shared by the order tests: log the seeded account in and store the session the way the
 * app keeps it, sign direct server calls, book an order, and find rows in a ListView by the text
 * they show. login must run first, because call reads the user id and token from SPUtils.
 */
package com.zenrozo.cytd.merrilymerrily.orders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrilymerrily.utils.Tools;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Logs the seeded user in at the server stand-in as the app stores it, and calls the server directly. */
final class OrdersLogin {
    private OrdersLogin() {
    }

    static Context login() throws Exception {
        stub.server.AppServer.ensureStarted();
        // from=android is left out here because post adds it; the password goes through
        // encryptSHA384ToString first.
        JSONObject data = post(AppUrl.LOGIN, "tel=13800138000&password=" + EncryptUtils.encryptSHA384ToString("123456"))
                .getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "userid", data.getString("user_id"));
        SPUtils.put(app, "token", data.getString("user_token"));
        SPUtils.put(app, "isLogin", true);
        MyFragment.index_title_login = new TextView(app);
        MyFragment.index_title_news = new ImageView(app);
        return app;
    }

    /** A signed call of the logged-in user. */
    static JSONObject call(String url, String params) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // sign is the MD5 of the URL followed by the stored token, so a changed token makes the
        // signature differ; missing keys fall back to the empty defaults passed.
        return post(url, params + "&user_id=" + SPUtils.get(app, "userid", "")
                + "&sign=" + Tools.md5Encode(url + SPUtils.get(app, "token", "")));
    }

    /** Books an order with company 1 for the given day; returns its id. */
    static String addOrder(String day) throws Exception {
        // The name is URL-encoded as UTF-8; the id is read from data.order_id of the answer.
        return call(AppUrl.ADD_ORDER, "company_id=1&order_appointment=" + day + "&man_name=" + URLEncoder.encode("赵一", "UTF-8"))
                .getJSONObject("data").getString("order_id");
    }

    private static JSONObject post(String url, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Every request body starts with from=android&, followed by the caller's pairs.
            out.write(("from=android&" + params).getBytes("UTF-8"));
        }
        // With the \A delimiter, Scanner returns the whole body as one token; an empty body throws
        // NoSuchElementException.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The position of the row whose TextView id shows the text; -1 when there is none. */
    static int position(ListView list, int id, String text) {
        // Each row is built anew with getView(i, null, list), so rows off screen count as well;
        // the first exact match wins, so rows 订单号：1 and 订单号：2 searched for 订单号：2 give 1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), id).equals(text)) return i;
        }
        return -1;
    }

    static String text(View parent, int id) {
        // Fails if the id is not found, since findViewById then returns null, or if the view is
        // not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
